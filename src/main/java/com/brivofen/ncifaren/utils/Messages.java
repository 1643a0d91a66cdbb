/*
 * Gives two ways to get formatted text. getStringById uses Android string resources through the
 * static context and returns "" if the context is unset or the lookup or formatting fails.
 * getString_bak loads a properties file from the classpath into a lazily created singleton,
 * converts its %0–%9 placeholders to %s, then formats.
 */
package com.brivofen.ncifaren.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Messages {

    public static String sStartType;
    
    private static Messages instance;
    
    private String defProperties = "config/message_cn.properties";
    private Properties properties;
    
    /**
     * Must be set by the app before getStringById can return anything but "".
     */
    public static Context context;

    /**  
     * 类初始化  
     */
    private Messages() {        
                System.getProperty("user.dir");
                properties = new Properties();
                // Reads /config/message_cn.properties from the classpath once, when the singleton
                // is built.
                try (InputStream is = Messages.class.getResourceAsStream("/" + defProperties)) {
                	properties.load(is);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
    }

    /**  
     * 取得Messages的实例  
     */
    private static Messages getInstance() {
        // Created on the first getString_bak call; the loaded properties are reused afterwards.
        if (instance == null) {
            instance = new Messages();
        }
        return instance;
    }

   
    /**  
     * 获取字符串，格式中的%0-%9替换为%s后填入参数
     */
    private String _getString(String key, Object... args) {
        String rtn = "";
        if (properties.containsKey(key)) {
            String format = properties.getProperty(key);
            // Placeholders fill in order of appearance, not by number. "%1 of %0" with ("a", "b")
            // gives "a of b", and "%10" becomes "%s0".
            for(int i=0;i<10;i++) {
                format = format.replace("%"+i,"%s");
            }
            rtn = String.format(format, args);
        } else{
            // A missing key is printed to stdout and yields "".
            System.out.println(key+" no found!");
        }

        return rtn;
    }
    
    /**  
     * 根据资源id获取格式化后的字符串
     */
    public static String getStringById(int id, Object... args) {
        String rtn = "";
        if(context == null) {
            return rtn;
        }
        try {
            String format = context.getString(id);
            rtn = String.format(format, args);
        } catch (Exception e) {
            Log.w("Messages:", id+" not found!");
        }
        return rtn;
    }
  
    
    /**  
     * 获取字符串。例如C0010=更新资料。在properties文件中的键是C0010 ,传入C0010返回对应的value  
     */
    public static String getString_bak(String key, Object... args) {
        return Messages.getInstance()._getString(key, args);
    }

}
