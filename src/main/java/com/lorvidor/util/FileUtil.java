/*
 * Two small text helpers: reading a whole file into a string, and testing a string for null or
 * blank.
 */
package com.lorvidor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class FileUtil {

    /** 把一个文件的所有内容转成字符串. */
    public static String readFileToString(File file) {
        // A null or missing file returns null, and so does a failure to open or read it.
        if (file == null || file.exists() == false) {
            return null;
        }
        FileReader fr = null;
        try {
            fr = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder strBuilder = new StringBuilder();
        BufferedReader bf = new BufferedReader(fr);  // 建立缓冲
        String line = null;
        String separator = "";
        try {
            while ((line = bf.readLine()) != null) {
                // readLine strips \n, \r\n and \r, and lines are rejoined with \n alone, so
                // "a\r\nb\n" becomes "a\nb" with no final line break.
                strBuilder.append(separator).append(line);
                separator = "\n";
            }
            line = strBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            line = null;
        }
        try {
            bf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return line;
    }

    /** 判断一个字符串是否为空. */
    public static boolean isEmpty(String str) {
        if (str == null) {
            return true;
        }
        // trim removes characters up to and including space, so a string of only spaces or tabs
        // counts as empty.
        str = str.trim();
        if (str.length() == 0) {
            return true;
        }
        return false;
    }
}
