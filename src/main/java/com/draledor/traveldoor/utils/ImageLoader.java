/*
 * Loads remote images into ImageView widgets off the UI thread, using a memory cache, a file cache
 * and centred scaling. DisplayImage records each view's latest URL in imageViews. It then either
 * shows a cached bitmap at once or shows the placeholder and queues a PhotosLoader on a
 * five-thread pool. The worker reads the file cache or downloads over HTTP, scales to the
 * requested box, stores the result in memoryCache, then posts a BitmapDisplayer through handler.
 * isImageViewReused is checked before loading, after loading and before display, so a view that
 * has since been given another URL never shows the older image.
 */
package com.draledor.traveldoor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.jaldevik.portal.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {

    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    /**
     * Maps each view to the URL most recently requested for it. The synchronized wrapper is needed
     * because pool threads read the map while the UI thread writes it.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executorService;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed this
     * ImageLoader.
     */
    Handler handler = new Handler();// handler to display images in UI thread
	final int placeholderResId = R.drawable.whitebg;

    public ImageLoader(Context context){
        fileCache = new FileCache(context);
        executorService = Executors.newFixedThreadPool(5);
    }


    public void DisplayImage(String url, ImageView imageView, int width, int height) {
    	// Recorded first, so any earlier request still in flight for this view sees a different
    	// URL and drops its result.
    	imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        
        if(bitmap != null) {
        	imageView.setImageBitmap(bitmap);
        }
        else {
            queuePhoto(url, imageView, width, height);
            // The placeholder shows until BitmapDisplayer replaces it later on handler's thread.
            imageView.setImageResource(placeholderResId);
        }
    }

    private void queuePhoto(String url, ImageView imageView, int width, int height){
        PhotoToLoad p=new PhotoToLoad(url, imageView, width, height);
        executorService.submit(new PhotosLoader(p));
    }

    /**
     * Tries the file cache first and falls back to an HTTP GET. Returns null on a non-200 status,
     * a missing entity or any Throwable.
     */
    private Bitmap getBitmap(String url, int width, int height) {
        File f=fileCache.getFile(url);
        // Decoded for the larger side of this request, e.g. 300x200 gives 300.
        Bitmap b = decodeFile(f, width > height ? width : height);
		
        if (b != null) {
			b = scaleBitmap(b, width, height);
            return b;
        }

        //from web
        try {
            InputStream is = null;
            Bitmap bitmap = null;
            HttpResponse httpResp = (new DefaultHttpClient()).execute(new HttpGet(url));
			int status = httpResp.getStatusLine().getStatusCode();
			// On any status but 200, the error body is consumed so the connection can be released,
			// and null is returned.
			if (status != HttpStatus.SC_OK) {
				Log.w("ImageDownloader", "Error " + status +
						" while retrieving bitmap from " + url);
				HttpEntity errorEntity = httpResp.getEntity();
				if (errorEntity != null) {
					errorEntity.consumeContent();
				}
				return bitmap;
			}
			HttpEntity entity = httpResp.getEntity();
	
			if (entity != null) {
				try {
					is = entity.getContent();
					bitmap = scaleBitmap(BitmapFactory.decodeStream(is), width, height);
				}
				finally {
					if (is != null) {
						is.close();
					}
					entity.consumeContent();
				}
			}

			return bitmap;

        } catch(Throwable ex){
           ex.printStackTrace();
           // An OutOfMemoryError empties the memory cache to free room before null is returned;
           // other failures just yield null.
           if(ex instanceof OutOfMemoryError)
               memoryCache.clear();
        }
        return null;
    }

    /**
     * Scales bitmap. Crops bitmap in the end, if both width and height are specified.
     */
    private Bitmap scaleBitmap(Bitmap f, int w, int h){
       //Create scaled bitmap
       float xScale = (float) w / (float) f.getWidth();
       float yScale = (float) h / (float) f.getHeight();
       // Picks the smaller ratio so the whole image fits inside w×h. For example, a 400x200 bitmap
       // into 100x100 gives xScale 0.25 and yScale 0.5, so scale is 0.25 and the result is 100x50.
       float scale = (xScale <= yScale) ? xScale : yScale;
       // A zero dimension means that side is unconstrained, so the other side alone sets the
       // scale; with both zero the bitmap keeps its size.
       if (w == 0 && h != 0) {
          scale = yScale;
       }
       else if (w != 0 && h == 0) {
          scale = xScale;
       }
       else if (w == 0 && h == 0) {
          scale = 1;
       }
       int sw = (int) (f.getWidth() * scale);
       int sh = (int) (f.getHeight() * scale);
       
       //Create scaling matrix
       Matrix matrix = new Matrix();
       matrix.postScale(scale, scale);
       int xOffset = 0;
       int yOffset = 0;
       
       //Adjust x and y offset accordingly, if cutting the edges is desired
       if (!(w == 0 && h == 0)) {
	       // Centres the scaled image in the box. For the 100x50 example, yOffset is (100-50)/2 =
	       // 25, and the rows above and below stay transparent.
	       xOffset = (w - sw) / 2;
	       yOffset = (h - sh) / 2;
       }

       //Finally scale the bitmap
       Bitmap scaledBitmap = null;
       // With either side zero there is no box, so the source is only resampled to sw×sh and the
       // offsets go unused.
       if (h == 0 || w == 0) {
    	   scaledBitmap = Bitmap.createBitmap(f, 0, 0, f.getWidth(), f.getHeight(), matrix, false);
       }
       else {
    	   scaledBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	       //Canvas can draw only mutable Bitmap!!
	       Canvas canvas = new Canvas(scaledBitmap);
	       // The translate is applied after the scale, so the offsets are in output pixels.
	       matrix.postTranslate(xOffset, yOffset);
	       canvas.setMatrix(matrix);
	       canvas.drawBitmap(f, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));	     
       }
       return scaledBitmap;
    }
    
	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
	 * power-of-two inSampleSize. Returns null when the file does not exist or reading fails.
	 */
	private Bitmap decodeFile(File f, int maxDimension){
		try {
			//decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

	        //Find the correct scale value. It should be the power of 2.
	        final int REQUIRED_SIZE = maxDimension;
	        int width_tmp = o.outWidth, height_tmp = o.outHeight;
	        int scale = 1;
	        while(true){
	            // Halves while both halves still reach maxDimension. For example, 2000x1500 at 300
	            // goes to 1000x750 (scale 2), then 500x375 (scale 4); 250 is below 300, so the
	            // decode uses inSampleSize 4.
	            if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE)
	                break;
	            width_tmp/=2;
	            height_tmp/=2;
	            scale*=2;
	        }

	        //decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize=scale;
	        FileInputStream stream2 = new FileInputStream(f);
	        Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
	        stream2.close();
	        return bitmap;
		} catch (FileNotFoundException e) {
			    
		} catch(IOException e){
			e.printStackTrace();
		}
	    return null;
	}
	
    private class PhotoToLoad {
        public String url;
        public ImageView imageView;
        public int displayWidth;
        public int displayHeight;
        
        public PhotoToLoad(String u, ImageView i, int w, int h){
            url=u;
            imageView=i;
            displayWidth = w;
            displayHeight = h;
        }
    }

    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad=photoToLoad;
        }

        @Override
        public void run() {
            try{
                // The first check skips the download when the view was reassigned while the
                // request waited in the queue.
                if(isImageViewReused(photoToLoad))
                    return;
                Bitmap bmp = getBitmap(photoToLoad.url, photoToLoad.displayWidth, photoToLoad.displayHeight);
                // Cached before the second check, so a load whose view has moved on still fills
                // memoryCache for a later DisplayImage of the same URL.
                memoryCache.put(photoToLoad.url, bmp);
                if(isImageViewReused(photoToLoad))
                    return;
                BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad);
                handler.post(bd);
            }catch(Throwable e){
            	e.printStackTrace();
            }
        }
    }

    boolean isImageViewReused(PhotoToLoad photoToLoad) {
        String tag=imageViews.get(photoToLoad.imageView);
        // True when the view now maps to another URL or to none, which makes this request stale.
        if(tag == null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){bitmap=b;photoToLoad=p;}
        public void run(){
        	if(isImageViewReused(photoToLoad))
                return;
            // A failed load shows the placeholder rather than leaving any earlier image in place.
            if(bitmap != null) {
            	photoToLoad.imageView.setImageBitmap(bitmap);
            }
            else {
            	photoToLoad.imageView.setImageResource(placeholderResId);
            }
        }
    }

    /**
     * Clears both caches; requests already queued on the pool still run.
     */
    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }

}
