/*
 * Names Universal Image Loader disk-cache files with Cacher.md5 of the image URI. Each URI
 * therefore gets the same hex name ending in ".jpg" that Cacher.isFileCached computes.
 */
package utils;

import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class CustomFileNameGenerator implements FileNameGenerator {	

    @Override
     public String generate(String imageUri) {
        Log.i("Generator", "generate " + imageUri);

        String md5String = Cacher.md5(imageUri);
        Log.i("md5String", md5String);



        return Cacher.md5(imageUri);
    }
}
