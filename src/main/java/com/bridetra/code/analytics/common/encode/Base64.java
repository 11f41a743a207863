/*
 * Encodes bytes as standard Base64 text using a 64-character table built in the static
 * initializer, padding with '=' to whole four-character groups. encodeString and encode both
 * funnel into encodeBytes. The static block also builds a 128-entry reverse table that maps each
 * table character back to its index.
 */
package com.bridetra.code.analytics.common.encode;

/**
 * 采用base64的编码方法重新编写的一个class
 */
public class Base64 {

    private static char[] encodeTable;//字符表为A-Za-z0-9+/，其中+/为第62和63个，按照索引取到对应字符
    private static byte[] decodeTable;//解码表，进行静态的初始化

    static {
        int index = 0;
        encodeTable = new char[64];

        //首先初始化我们的编码表
        for (char i = 'A'; i <= 'Z'; i++) {
            encodeTable[index++] = i;
        }

        for (char i = 'a'; i <= 'z'; i++) {
            encodeTable[index++] = i;
        }

        for (char i = '0'; i <= '9'; i++) {
            encodeTable[index++] = i;
        }
        encodeTable[index++] = '+';
        encodeTable[index++] = '/';

        //初始化我们的解码表
        decodeTable = new byte[128];
        for (int i = 0; i < decodeTable.length; i++) {
            // Every ASCII position defaults to -1, so characters outside the alphabet can be told
            // apart from the valid index 0.
            decodeTable[i] = -1;
        }

        //对解码表进行赋值
        for (int i = 0; i < 64; i++) {
            decodeTable[encodeTable[i]] = (byte) i;
        }
    }

    //编码
    public static String encodeString(String inputString) {
        // getBytes uses the platform default charset, so non-ASCII input can encode differently
        // across devices.
        return new String(encode(inputString.getBytes()));
    }

    //编码
    public static char[] encode(byte[] bytes) {
        return encodeBytes(bytes, bytes.length);
    }

    //编码
    public static char[] encodeBytes(byte[] bytes, int length) {
        // 不含补位=的有效编码字符数
        int len = (length * 4 + 3 - 1) / 3;
        // 输出长度按3字节一组向上取整，不足的部分用=补位
        char[] outPut = new char[((length + 3 - 1) / 3) * 4];

        int i = 0, index = 0;
        while (i < length) {
            // 3个字节转换为4个编码表下标，再根据下标取编码表值输出。
            int b1 = bytes[i++] & 0xff;
            int b2 = i < length ? bytes[i++] & 0xff : 0;
            int b3 = i < length ? bytes[i++] & 0xff : 0;

            int t1 = b1 >>> 2;//右移2位取出第一个编码后码
            int t2 = ((b1 & 0x3) << 4) | (b2 >>> 4);
            //前2位来自于b1最后2位 后4位来自于b2前4位
            int t3 = ((b2 & 0xf) << 2) | (b3 >>> 6);//前4位来自于b2后四位，后2位来自于b3前2位
            int t4 = b3 & 0x3f;

            //这样就得到了t1 - t4这4个编码表下标

            outPut[index++] = encodeTable[t1];
            outPut[index++] = encodeTable[t2];
            // Positions at or beyond len get '='. For example, one input byte 'M' gives len 2 and
            // the output TQ==, while two bytes give len 3 and a single '='.
            outPut[index] = index < len ? encodeTable[t3] : '=';
            index++;
            outPut[index] = index < len ? encodeTable[t4] : '=';
            index++;
        }
        return outPut;
    }

}
