/*
 * File helpers built around AppConfig.selectedStorageDiretory. SaveImage writes a bitmap as a JPEG
 * to profile_picture/Profile.jpg under that folder and returns the file's absolute path, or null
 * if anything throws. md5 turns a string into a name made of hex digits plus ".jpg". isFileCached
 * and CustomFileNameGenerator both use md5, so a given URI always maps to the same file name.
 */
package utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Cacher {

	public static String SaveImage(Bitmap finalBitmap) {
	 
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(AppConfig.selectedStorageDiretory + "/profile_picture");    
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000; 
        n = generator.nextInt(n); 
        String fname = "Profile.jpg";
         File file = new File (myDir, fname);
        // The file name is fixed, so each call replaces the previously saved profile picture.
        if (file.exists ()) file.delete (); 
        String filePath = null;
        try {
        	FileOutputStream out = new FileOutputStream(file);
	        // 100 is the highest quality setting that Bitmap.compress accepts.
	        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	       long fileSizeInBytes = file.length();
	        // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
	        long fileSizeInKB = fileSizeInBytes / 1024;

	        Utils.Log("Image file size: ", "File Path : " + file.getPath() + ", File size : " + fileSizeInKB + " KB");
	        
	        out.flush();
	        out.close();
	        // The path is set only after the stream closes without error, so any exception leaves
	        // the result null.
	        filePath = file.getAbsolutePath();

        } catch (Exception e) {	    
            e.printStackTrace();
        }
        return filePath; 
    }
	
	
	public static File getAppCacheDir() {		
		
		File myDir = new File(AppConfig.selectedStorageDiretory);
		myDir.mkdirs();
		return myDir;
	}
	
	public static boolean isFileCached(String filename) {
		 // Looks only directly inside the storage folder, never in its profile_picture subfolder.
		 filename = md5(filename);
		 File file = new File (AppConfig.selectedStorageDiretory + "/" + filename);
		return file.exists();
	}
	
	public static void downloadFile(String url) {
	}
	
	
	
	public static String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest
	                .getInstance(MD5);
	        // getBytes uses the platform's default charset, so the hash depends on that encoding
	        // for non-ASCII input.
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String (bytes below 0x10 give a single digit)
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            // Masking with 0xFF turns a signed byte into 0–255 before formatting. For example,
	            // byte -1 becomes "ff".
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            hexString.append(h);
	        }
	        
	        return hexString.toString() +".jpg";

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    // If MD5 is unavailable, the input string is returned unchanged and without the ".jpg"
	    // suffix.
	    return s;
	}
	
	

}
