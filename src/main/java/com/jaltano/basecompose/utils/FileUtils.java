/*
 * Provides static helpers for files and JSON text. They write a string to a file, test a file
 * name's last dot-separated segment, build internal, external and shared-storage paths, delete a
 * directory's direct children, and save and load JSON text. Most methods catch every Exception,
 * print its stack trace and return false, "" or nothing instead of throwing, so callers learn of
 * failure only through those return values. getJsonFormFile relies on isJsonObject and isJsonArray
 * to hand back only text that parses as JSON. saveJsonToFile creates the target directory before
 * writing.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtils {

    /**
     * 写入文件
     */
    public static boolean writerFile(File file, String content) {
        try {
            // Try-with-resources closes the writer even when write throws. FileWriter(file)
            // replaces any existing content, and a missing parent directory makes it throw, which
            // ends in false.
            try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
                out.write(content);
                out.flush();
            }
            // Reached only after the inner block has closed the writer, so true means the write,
            // flush and close all succeeded.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares fileEnding, case-sensitively, with the text after the last dot. For "a.tar.gz" and
     * "gz", split gives ["a","tar","gz"], so the result is true. A name without a dot such as
     * "readme" splits to ["readme"], so it matches fileEnding "readme". A null fileEnding throws,
     * which is caught and gives false.
     */
    public static boolean judgeFormat(String fileName, String fileEnding) {
        try {
            if (TextUtils.isEmpty(fileName))
                return false;

            String[] split = fileName.split("\\.");

            // split drops trailing empty strings, so "." yields an empty array, which the length
            // check guards, and "a." yields ["a"].
            if (split.length > 0 && fileEnding.equals(split[split.length - 1]))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 应用私有目录
     */
    public static String getInsideFilePath(Context context) {
        // Stays "" when context is null or getFilesDir throws.
        String path = "";
        try {
            path = context.getFilesDir().getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 返回指定路径的应用私有目录路径
     */
    public static String getOutsideFilePath(Context context, String dir) {
        String path = "";
        try {
            context.getExternalFilesDir(dir);
            // getExternalFilesDir can return null when external storage is unavailable. getPath
            // then throws, and the method returns "".
            path = context.getExternalFilesDir(dir).getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Plain string concatenation with no normalisation, so an empty dirPath gives a path ending in
     * "/".
     */
    public static String getSDCardPath(String dirPath) {
        // 全路径
        return Environment.getExternalStorageDirectory() + "/" + dirPath;
    }

    /**
     * Deletes only the entries directly inside path. File.delete fails on non-empty
     * subdirectories, and the results are ignored. When path is not a directory, listFiles returns
     * null, and the resulting exception is caught silently.
     */
    public static void deleteFiles(String path) {
        try {
            File file = new File(path);
            File[] files = file.listFiles();

            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文件
     *
     * @param filePath 路径
     * @param fileName 文件名
     * @return 读取到的文件数据
     */
    public static String getJsonFormFile(String filePath, String fileName) {
        try {
            StringBuffer sb = new StringBuffer();

            File cacheFile = new File(filePath, fileName);

            // A missing file gives "" without reading, the same value returned for unreadable or
            // non-JSON content.
            if (!cacheFile.exists())
                return "";

            try (BufferedReader reader = new BufferedReader(new FileReader(cacheFile))) {
                String line;
                // readLine strips line terminators, so lines are joined with nothing between them.
                // For example, "{" and "\"k\":1}" become "{\"k\":1}".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }

            // Content is returned only if it parses as a JSON object or array. An empty file fails
            // both checks, because each rejects empty text, and falls through to "".
            if (isJsonObject(sb.toString()) || isJsonArray(sb.toString()))
                return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 保存
     *
     * @param filePath 路径
     * @param fileName 文件名
     * @param jsonStr  数据
     * @return 是否保存成功
     */
    public static boolean saveJsonToFile(String filePath, String fileName, String jsonStr) {
        try {
            File file = new File(filePath);
            // The result of mkdirs is ignored. If it fails, FileWriter throws below and the method
            // returns false.
            if (!file.exists())
                file.mkdirs();

            // Joins the directory and file name with "/". FileWriter truncates an existing file,
            // and closing the writer flushes jsonStr to disk.
            try (FileWriter writer = new FileWriter(filePath + "/" + fileName)) {
                writer.flush();
                writer.write(jsonStr);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否为json格式的数据，仅做简单判断，不做详尽的判断
     *
     * @param content json格式的数据
     * @return 返回判断结果
     */
    public static boolean isJsonObject(String content) {
        // Empty or null text returns false before any parsing is tried.
        if (TextUtils.isEmpty(content))
            return false;

        try {
            // The org.json constructor throws when the text is not a JSON object. Any exception is
            // treated as "not an object", and the parsed result is discarded.
            new JSONObject(content);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否为json格式的数据，仅做简单判断，不做详尽的判断
     *
     * @param content json格式的数据
     * @return 返回判断结果
     */
    public static boolean isJsonArray(String content) {
        if (TextUtils.isEmpty(content))
            return false;

        if (TextUtils.isEmpty(content)) {
            return false;
        }

        try {
            // Same approach as isJsonObject, but for a JSON array. Text such as "[1,2]" returns
            // true, and "{}" returns false.
            new JSONArray(content);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
