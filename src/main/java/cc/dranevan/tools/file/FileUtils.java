/*
 * Static helpers for reading and writing whole files as bytes, reading text assets, and turning
 * JSON text into a string-keyed map with Gson. readJsonFile chains readBytes, UTF-8 decoding and
 * parseJson. I/O failures are printed and give a null result or, for writes, a silent return, so
 * callers must check reads for null.
 */
package cc.dranevan.tools.file;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 文件读写的工具类
 */
public class FileUtils {

    /**
     * 以流的方式全部读取读取文件中的内容
     */
    public static byte[] readBytes(String filePath) {
        // The whole file is buffered in memory in 1024-byte chunks. The file is closed either way.
        File f = new File(filePath);
        try (FileInputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] cache = new byte[1024];
            // read returns how many bytes it filled, which may be less than 1024 on the last
            // chunk, so only c bytes are copied. A return of -1 marks the end of the file.
            for (int c; (c = in.read(cache)) != -1; ) {
                bytes.write(cache, 0, c);
            }
            bytes.close();
            return bytes.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将字节流保存到指定目录下的文件中（dir和fileName以File.separator连接），使用BufferedOutputStream写入
     *
     * @param bs       要写的字节流
     * @param dir      存放的路径
     * @param fileName 文件名
     */
    public static void writeBytes(byte[] bs, String dir, String fileName) {
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Missing parent folders are created first. The result of mkdirs isn't checked, so a
            // failure there shows up as the FileOutputStream error below.
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File objectFile = new File(dir + File.separator + fileName);
            // FileOutputStream truncates an existing file, so the bytes replace its old content.
            fileOutputStream = new FileOutputStream(objectFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(bs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffered stream is closed first so that its buffered bytes are flushed into the
            // file before the underlying stream is closed.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 将json字符串转换成Map对象
     */
    public static Map<String, Object> parseJson(String str) {
        // The anonymous TypeToken subclass keeps the generic Map type at runtime. Gson maps JSON
        // objects to maps, arrays to lists and every number to Double, so {"n":1} gives n = 1.0.
        // Malformed JSON throws Gson's unchecked JsonSyntaxException.
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        Map<String, Object> map = new GsonBuilder().create().fromJson(str, type);
        return map;
    }

    /**
     * 读取某个json文件然后转换成Map对象
     */
    public static Map<String, Object> readJsonFile(String fileName) {
        Map<String, Object> map = null;
        // fileName is a full path handed to readBytes. An unreadable file makes this method return
        // null before any decoding.
        byte[] bytes = readBytes(fileName);
        if (bytes == null) {
            return null;
        }
        try {
            // The bytes are decoded as UTF-8. A JSON syntax error from parseJson is not caught
            // here and reaches the caller.
            String jsonStr = new String(bytes, "utf-8");
            map = parseJson(jsonStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 读取资源目录下的文件内容并转成String
     *
     * @param fName   文件名称
     */
    public static String readAssetAsString(Context context, String fName) {
        // A missing asset or any read error results in null. The stream is closed either way.
        AssetManager am = context.getResources().getAssets();
        // fName is a path relative to the assets root.
        try (InputStream in = am.open(fName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read until the end: available() and a single read may give less than the asset
            for (int c; (c = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, c);
            }
            try {
                return bytes.toString("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
