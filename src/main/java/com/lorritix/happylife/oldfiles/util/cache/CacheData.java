/*
 * Stores text under the app's external cache directory, in a "reqTxt" subfolder, one file per URL,
 * named by MD5Encoder.encode(url). saveData and getData build the same path from the URL, so
 * getData returns what saveData last wrote for that same URL. Failures are logged and not thrown;
 * getData returns null when the file is absent or the read fails.
 */
package com.lorritix.happylife.oldfiles.util.cache;

import android.content.Context;

import com.lorritix.happylife.oldfiles.util.MD5Encoder;
import com.lorritix.happylife.utils.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CacheData {
 private static final String CACHDIR = "reqTxt";
 public static void saveData(String url,Context context,String data) {
   String fileName = MD5Encoder.encode(url); 
   
   String path = context.getExternalCacheDir().toString()+"/"+CACHDIR+"/"; 
   
   File dir = new File(path);
   // The folder is created on first save so that FileOutputStream can create the file inside it.
   if (!dir.exists()) 
    dir.mkdirs();
   MyLog.i("Cach","save path="+path); 
   
   
   try { 
    // FileOutputStream truncates any existing file, so saving the same URL again replaces the
    // earlier data.
    FileOutputStream fos = new FileOutputStream(new File(path,fileName)); 
    fos.write(data.getBytes()); 
    fos.flush(); 
    fos.close();
    MyLog.i("Cach","write files ok");
   } catch (Exception e) { 
    e.printStackTrace(); 
    MyLog.i("Cach","write files erro："+e.getMessage());
   } 
  } 
  public static String getData(String url,Context context){
   String fileName = MD5Encoder.encode(url); 
   
   String path = context.getExternalCacheDir().toString()+"/"+CACHDIR+"/"+fileName; 

   
   File file = new File(path);
   MyLog.i("Cach","get path="+path); 
   if (file.exists()) {
       MyLog.i("Cach","exist"); 
       try { 
        FileInputStream inStream = new FileInputStream(file); 
        byte[] buffer=new byte[(int)file.length()];
        inStream.read(buffer);
        inStream.close();
        
        MyLog.i("Cach","data:"+new String(buffer)); 
        return new String(buffer);
       } catch (Exception e) { 
        e.printStackTrace(); 
        MyLog.i("Cach","read files erro");
       } 
      }
   MyLog.i("Cach","not exist"); 
   return null;
  }
}
