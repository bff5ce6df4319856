/*
 * Moves images through the shared external-storage folder Jarvis/TempFiles. A Bitmap is written
 * there as a PNG and handed on as a file URI string, which removeBitmapFromSharedDir later turns
 * back into a path to delete. drawableToBitmap turns any Drawable into a Bitmap that can then be
 * saved.
 */
package it.jellyfish.jarvis.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public final class BitmapUtility {
	
	private final static String path = "Jarvis/TempFiles/";
	
	private BitmapUtility(){}
	
	public static String saveBitmapToSharedDir(Bitmap bitmap){
		String url;
        try{
        	File dir  = new File(Environment.getExternalStorageDirectory(), path);
        	// mkdirs creates any missing parent folders and does nothing when the folder already
        	// exists.
        	dir.mkdirs();
            File tmp = new File(dir, System.currentTimeMillis()+".png");
            FileOutputStream out = new FileOutputStream(tmp);
            
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            
            out.close();
            
            url = Uri.fromFile(tmp).toString();
            
        }catch (Exception e) {
			// On any failure, such as a missing storage permission, the method prints a hint and
			// returns null instead of a URI.
			System.err.println("ERROR SAVING THE BITMAP IN THE SHARED JARVIS DIRECTORY");
			System.err.println("Do you declare the following permission on the manifest??");
			System.err.println("<uses-permission android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\" />");
			e.printStackTrace();
			url = null;
		}
        
        return url;
	}
	
	public static void removeBitmapFromSharedDir(String img) {
        // Expects the file URI string made by saveBitmapToSharedDir; only its path part is used to
        // find the file.
        Uri u = Uri.parse(img);
        File f = new File(u.getPath());
        f.delete();
	}
	
	/**
	 * Transform a Drawable into a Bitmap.
	 * @param drawable the Drawable
	 * @return the Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
	    Bitmap bitmap = null;
	    
	    if(drawable == null)
	    	return bitmap;
	    
	    // A BitmapDrawable already holds a Bitmap, so that same object is returned instead of
	    // being redrawn.
	    if (drawable instanceof BitmapDrawable) {
	        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	        return bitmapDrawable.getBitmap();
	    }
	    
	    // Other drawables are drawn into a new ARGB_8888 bitmap at their intrinsic width and
	    // height.
	    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    
	    Canvas canvas = new Canvas(bitmap);
	    
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	    
	    return bitmap;
	}

}
