/*
 * Static file helpers for storage paths, text files, JSON and the app's own APK. They write and
 * read text files and check a file name's extension. They resolve internal, app-specific external
 * and shared external storage paths, and clear a directory. They also check whether text is JSON
 * and read a META-INF entry from the APK. Most methods catch their failures and report them
 * through the return value (false or an empty string) or by doing nothing, rather than throwing.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class BnFileUtils {


    public static boolean writerFile(File file, String content) {

        try {
            // FileWriter replaces any existing content, try-with-resources closes the writer even
            // when write throws, and any failure returns false.
            try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
                out.write(content);
                out.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 判断文件格式是否正确
     *
     * @param fileName   文件名称
     * @param fileEnding 获取格式
     * @return
     */
    public static boolean judgeFormat(String fileName, String fileEnding) {
        try {
            if (TextUtils.isEmpty(fileName))
                return false;

            // The name is split on dots and only the last piece is compared: "a.b.png" with "png"
            // matches, "a.png" with ".png" does not, and a name without a dot is compared whole.
            String[] split = fileName.split("\\.");

            if (split.length > 0 && fileEnding.equals(split[split.length - 1])) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return false;
    }


    /**
     * 获取内部存储路径
     *
     * @param mContext
     * @return
     */
    public static String getInsideFilePath(Context mContext) {

        String mFilesDir = "";
        try {
            // If the lookup throws, the empty string set above is returned instead of a path.
            mFilesDir = mContext.getFilesDir().getPath();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return mFilesDir;
    }


    /**
     * 获取外部存储路径
     *
     * @param mContext
     * @param type 获取文件方法
     * @return
     */
    public static String getOutsideFilePath(Context mContext, String type) {

        String mFilesDir = "";
        try {
            // getExternalFilesDir returns null when shared storage is unavailable; the resulting
            // exception is caught and "" is returned.
            mFilesDir = mContext.getExternalFilesDir(type).getPath();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return mFilesDir;

    }


    /**
     * 获取根目录路径
     *
     * @param mAddress 根目录下的相关路径    xxx/ 格式
     * @return
     */
    public static String getSDCardPath(String mAddress) {
        // Nothing is checked here: a null mAddress gives a path ending in "/null", and the
        // directory is not created.
        String filePath = Environment.getExternalStorageDirectory()
                + "/" + mAddress;
        return filePath;
    }


    /**
     * 删除指定路径下的所有文件
     *
     * @param mDir
     */
    public static void deleteFiles(String mDir) {

        try {

            File file = new File(mDir);
            // listFiles returns null for a path that is missing or not a directory; the exception
            // on length is then caught, and nothing is deleted. Only direct children are deleted,
            // and a subdirectory that still holds files is left in place.
            File[] listFiles = file.listFiles();
            if (listFiles.length > 0) {

                int length = listFiles.length;

                for (int i = 0; i < length; i++) {
                    listFiles[i].delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 根据路径和文件名读取内部文件，返回string
     *
     * @return
     */
    public static String getJsonFormFile(String name, String fileName) {
        try {
            StringBuffer str = new StringBuffer();

            File file = new File(name, fileName);
            try (BufferedReader bfr = new BufferedReader(new FileReader(file))) {
                String lineTxt = null;
                // Lines are joined without newlines. Text that is neither a JSON object nor a JSON
                // array, a missing file or a read failure all yield "".
                while ((lineTxt = bfr.readLine()) != null) {
                    str.append(lineTxt);
                }
            }


            if (isJsonObject(str.toString()) || isJsonArray(str.toString())) {
                return str.toString();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 保存json数据
     *
     * @param fileName
     * @param stringInfo
     * @return
     */
    public static boolean saveJsonToFile(String name, String fileName, String stringInfo) {

        boolean flag = false;

        try {
            File f = new File(name);
            // Missing directories are created first; the result of mkdirs is not checked, so a
            // failure shows up as a FileWriter exception and false is returned.
            if (!f.exists()) {
                f.mkdirs();
            }
            // The file is overwritten, not appended to, since this FileWriter constructor opens
            // without append.
            try (FileWriter writer = new FileWriter(name + "/" + fileName)) {
                writer.flush();
                writer.write(stringInfo);
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 判断字符串是否是Json
     *
     * @param json
     * @return
     */
    public static boolean isJsonObject(String json) {
        if (TextUtils.isEmpty(json))
            return false;

        try {
            // Only whether parsing succeeds matters, and the parsed object is discarded; null or
            // empty text is rejected before parsing.
            new JSONObject(json);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * 判断字符串是否是Json    数组格式
     *
     * @param json
     * @return
     */
    public static boolean isJsonArray(String json) {
        if (TextUtils.isEmpty(json))
            return false;
        if (TextUtils.isEmpty(json))
            return false;

        try {
            new JSONArray(json);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * 读取APK中META-INF下第一个匹配文件的内容
     *
     * @return String
     */
    public static String getMetaInfFile(Context mContext, String fileName) {

        ZipFile zipFile = null;
        String mContent = "";
        try {
            // The app's own installed APK is opened as a zip archive so its entries can be
            // scanned.
            String sourceDir =
                    mContext.getApplicationInfo().sourceDir;
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                // This is a prefix match: with fileName "abc", both META-INF/abc and
                // META-INF/abcdef match, and whichever the zip lists first is used.
                if (name.startsWith("META-INF/" + fileName)) {
                    long size = entry.getSize();
                    // An entry of zero or unknown (-1) size is not read, but it still ends the
                    // search through the break below, so the result stays "".
                    if (size > 0) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Lines are concatenated without separators, so a multi-line file
                            // comes back as one line.
                            mContent +=(line);
                        }
                        br.close();
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(null != zipFile){
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mContent;
    }

}
