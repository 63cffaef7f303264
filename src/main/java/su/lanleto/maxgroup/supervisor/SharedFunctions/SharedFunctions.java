/*
 * Static helpers for the rest of the app: converting between date strings, Date objects and epoch
 * milliseconds with the format constants; converting coordinate strings; naming and writing files
 * in the app's files directory; downscaling photos into Base64 JPEG; day, week and month indices;
 * and dp/px conversion. File names come from a counter kept in the default SharedPreferences.
 * getNextUnicNumber feeds getUnicFilePath, which is used by saveBitmapToFile and
 * pathToFileFromBase64. When ServerApi.dateOfServer is set, getDayId and currentDayOfWeek use it
 * instead of the device clock.
 */
package su.lanleto.maxgroup.supervisor.SharedFunctions;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import su.lanleto.maxgroup.supervisor.MerchApplication;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.log.LOG;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class SharedFunctions {

	//formats;
	public static final String FORMAT_yyyy_MM_dd = "yyyy-MM-dd";
	public static final String FORMAT_dd_MM_yy_HH_mm = "dd.MM.yy HH:mm";
	public static final String FORMAT_dd_MM_yy = "dd.MM.yy";
	public static final String FORMAT_HH_mm = "HH:mm";

	public static final String FORMAT_yyyyMMddTHHmmss = "yyyyMMdd'T'HHmmss";
	public static final String FORMAT_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Copies the pixels through a memory-mapped temp file, recycles the input and rebuilds a new
	 * bitmap with the same size and config, so callers must use the returned reference and drop
	 * the old one. On an I/O error the stack trace is printed and the current imgIn reference is
	 * returned.
	 */
	public static Bitmap convertToMutable(Bitmap imgIn) {
		try {
			//this is the file going to use temporially to save the bytes.
			// This file will not be a image, it will store the raw image data.
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

			//Open an RandomAccessFile
			//Make sure you have added uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"
			//into AndroidManifest.xml file
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

			// get the width and height of the source bitmap.
			int width = imgIn.getWidth();
			int height = imgIn.getHeight();
			Bitmap.Config type = imgIn.getConfig();

			//Copy the byte to the file
			//Assume source bitmap loaded using options.inPreferredConfig = Config.ARGB_8888;
			FileChannel channel = randomAccessFile.getChannel();
			// The mapped size is rowBytes times height, e.g. 100x50 at 4 bytes per pixel gives 400
			// * 50 = 20000 bytes.
			MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
			imgIn.copyPixelsToBuffer(map);
			//recycle the source bitmap, this will be no longer used.
			imgIn.recycle();
			System.gc();// try to force the bytes from the imgIn to be released

			//Create a new bitmap to load the bitmap again. Probably the memory will be available.
			imgIn = Bitmap.createBitmap(width, height, type);
			((Buffer) map).position(0);
			//load it back from temporary
			imgIn.copyPixelsFromBuffer(map);
			//close the temporary file and channel , then delete that also
			channel.close();
			randomAccessFile.close();

			// delete the temp file
			file.delete();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return imgIn;
	}

	public static Date getDateFromDateSTR(String dateSTR, String dateFormat){
		Date date = null;
		// A null string or one shorter than 5 characters returns null without parsing, and so does
		// a parse error.
		if(dateSTR != null && dateSTR.length() >= 5){
			SimpleDateFormat df = new SimpleDateFormat(dateFormat);
			try {
				date = df.parse(dateSTR);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * Returns 0 for a missing or unparseable date, and getDateStrFromMs turns 0 back into "", so
	 * an absent date survives the round trip.
	 */
	public static long getMsFromDateSTR(String dateSTR, String dateFormat){
		long tempMs = 0;
		Date date = getDateFromDateSTR(dateSTR, dateFormat);
		if(date != null){
			tempMs = date.getTime();
		}
		return tempMs;
	}

	public static String getDateStrFromMs(long ms, String dateFormat){
		String tempStr;
		if(ms == 0){
			tempStr = "";
		}else{
			Date date = new Date(ms);
			SimpleDateFormat df = new SimpleDateFormat(dateFormat);
			tempStr = df.format(date);
		}

		return tempStr;
	}

	public static String getDateStrFromDate(Date date, String dateFormat){
		String tempStr;
		if(date == null){
			tempStr = "";
		}else{
			SimpleDateFormat df = new SimpleDateFormat(dateFormat);
			tempStr = df.format(date);
		}
		return tempStr;
	}
	
	/**
	 * Expects "lat,lon". Any other number of comma parts returns null, while a non-numeric part
	 * throws NumberFormatException.
	 */
	public static Location locationFromString(String coordStr){
		Location result = null;
		if(coordStr != null){
			String[] coord;
			coord = coordStr.split(",");
			if(coord.length == 2){
				result = new Location("");
				result.setLatitude(Double.parseDouble(coord[0]));
				result.setLongitude(Double.parseDouble(coord[1]));
			}
		}
		return result;
	}

	public static File getDataDir() {
		File filesDir = CommonActivity.getCurrentContext().getFilesDir();
		return filesDir;
	}

	/**
	 * Each call uses up a new counter value, e.g. a stored 41 yields ".../image42.png".
	 */
	public static String getUnicFilePath() {
		File filesDir = CommonActivity.getCurrentContext().getFilesDir();
		String filePath = filesDir.getAbsolutePath() + File.separator + "image" + getNextUnicNumberStr() + ".png";
		return filePath;
	}

	public static File getUnicFile() {
		String filePath = getUnicFilePath();
		File file = new File(filePath);
		return file;
	}

	/**
	 * Returns null for a null bitmap, or when opening, compressing or closing the stream throws.
	 */
	public static File saveBitmapToFile(Bitmap bitmap)
	{
		File pictureFile = null;
		if(bitmap == null){
			pictureFile = null;
		}else{
			pictureFile = getUnicFile();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(pictureFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
				pictureFile = null;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						pictureFile = null;
					}
				}
			}
		}
		
		return pictureFile;
	}
	
	public static String pathToFileFromBase64(String base64){
		String result = null;
		if(base64 == null){
			result = null;
		}else{
			// Strings under 30 characters are rejected before any file is created.
			if(base64.length() < 30){
				result = null;
			}else{
				FileOutputStream fos = null;
				try {
					String filename = getUnicFilePath();
					File file = new File(filename);
					if(file.exists()){
						file.delete();
					}
					fos = new FileOutputStream(file);
					// A malformed Base64 string throws here, the catch returns null, and the empty
					// file opened above stays on disk.
					byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
					fos.write(decodedString);
					fos.flush();
					fos.close();
				    result = filename;
				} catch (Exception e) {
					LOG.error("error:" + e.toString());
					result = null;
					// The stream is closed on the failure path too.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException closeError) {
							closeError.printStackTrace();
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Whole days since the epoch in UTC, truncated, e.g. 19000 * 86400000 + 3600000 ms gives day
	 * 19000.
	 */
	public static long getDayId() {
		long ms = System.currentTimeMillis();
		if(ServerApi.dateOfServer != null){
			ms = ServerApi.dateOfServer.getTime();
		}
		long day_d = (long) (ms / 1000.0 / 60 / 60 / 24);
		return day_d;
	}

	public static long getMsFromDayId(long dayId){
		// Inverse of getDayId, giving midnight UTC of that day, e.g. day 19000 gives
		// 1641600000000. Because dayId is long, the product is computed in long.
		return 24 * dayId * 60 * 60 * 1000;
	}
	
	/**
	 * Moves to Sunday of the same week, keeping the time of day, then divides by the milliseconds
	 * in a week. Which Sunday is chosen depends on the default locale's first day of week. A null
	 * timeMs throws on unboxing.
	 */
	public static long getNumOfWeekFromMS(Long timeMs){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( timeMs );
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		long result = c.getTimeInMillis() / (1000L*60*60*24*7);
		return result;
	}

	public static long getNumOfMonthFromMS(Long timeMs){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( timeMs );
		int year = c.get(Calendar.YEAR);  
		int mounth = c.get(Calendar.MONTH);
		// MONTH is zero-based, so March 2024 gives 2024 * 12 + 2 = 24290, and consecutive months
		// differ by exactly 1.
		int result = year * 12 + mounth;
		return result;
	}

	public static int currentDayOfWeek(){
		Calendar c = Calendar.getInstance();
		if(ServerApi.dateOfServer != null){
			c.setTime(ServerApi.dateOfServer);
		}
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday as 1 through Saturday as 7, so after the shift Monday is 1,
		// Saturday is 6, and Sunday's 0 becomes 7.
		--dayOfWeek;
		if(dayOfWeek < 1){
			dayOfWeek = 7;
		}
		return dayOfWeek;
	}

	/**
	 * The stored counter starts at 0, so the first call returns 1. commit writes synchronously, so
	 * the number survives restarts before the caller uses it.
	 */
	public static long getNextUnicNumber() {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
		long unicNumber = mPrefs.getLong("UnicNumber", 0);
		unicNumber++;

		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putLong("UnicNumber", unicNumber);
		ed.commit();		
		return unicNumber;
	}

	static public String getNextUnicNumberStr() {
		long unicNumber = getNextUnicNumber();
		return String.valueOf(unicNumber);
	}
	
	/**
	 * Joins with commas and no spaces, e.g. 3, 7, 12 gives "3,7,12". An empty iterable gives "".
	 */
	static public String getStrFromIterableLongs(Iterable<Long> set) {
		String listIdsOfRoutesDone = "";
		boolean firsId = true;
		for(Long itemFromSET : set){
			if(firsId == false){
				listIdsOfRoutesDone += ",";
			}
			listIdsOfRoutesDone += itemFromSET;
			firsId = false;
		}
		return listIdsOfRoutesDone;
	}

	static public class DecodeException extends IOException {
		public DecodeException() {
			super("Exception thrown when decoding image");
		}
	}

	
	public static B64 base64fromPhoto(File photofile, boolean getHash) throws IOException, NoSuchAlgorithmException{
		B64 result = new B64();
		if(photofile == null || !photofile.exists()){
			// A null or missing file is reported here, before any decoding.
			throw new FileNotFoundException("Файл с данным именем не найден. Имя файла: " + (photofile == null ? null : photofile.getPath()));
		}
        // Target dimensions
        int targetW = 800;
        int targetH = 600;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photofile.getPath(), bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

        // Decode the image file into a scaled-down Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(photofile.getPath(), bmOptions);

        // decodeFile returns null for data it cannot decode, which is reported as DecodeException.
        if (bitmap == null) {
        	throw new DecodeException();
        }
        
        ByteArrayOutputStream baos =  new ByteArrayOutputStream();        
        bitmap.compress(Bitmap.CompressFormat.JPEG,80, baos);        
        byte[] pictureData = baos.toByteArray();
        baos.close();
        
        String photoBase64String = Base64.encodeToString(pictureData, Base64.DEFAULT);

                
        if(getHash){
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        // The digest covers the bytes of the Base64 text, including the line breaks that
	        // Base64.DEFAULT inserts, not the raw JPEG bytes.
	        md.update(photoBase64String.getBytes());
	 
	        byte byteData[] = md.digest();
	 
	        //convert the byte to hex format
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < byteData.length; i++) {
	         // Adding 0x100 and dropping the first character keeps a leading zero, e.g. 0x0a
	         // becomes "10a" and then "0a", so the 16-byte digest yields 32 hex characters.
	         sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
	        }
        
	        result.hash = sb.toString();
        }
        result.base64 = photoBase64String;
        
        return result; 
	}
	
	/**
	 * Returns null when the file is missing. decodeFile also returns null for data it cannot
	 * decode.
	 */
	public static Bitmap getBitmapFromPath(String pathToPhoto){
		File imgFile  = new  File(pathToPhoto);
		if(imgFile != null){
			if(imgFile.exists()){
			    return BitmapFactory.decodeFile(imgFile.getPath());
			}
		}
		return null;
	}
	
	public static String getStrFromLoc(LatLng loc){
		// Produces the same "lat,lon" form that getLatLngFromStr and locationFromString parse.
		String result = String.valueOf(loc.latitude) + "," + String.valueOf(loc.longitude);
		return result;
	}
	
	public static LatLng getLatLngFromStr(String coordStr){
		LatLng coord = null;
		// coordStr must be non-null. Non-numeric parts throw NumberFormatException.
		String[] arr = coordStr.split(",");
		if(arr.length != 2){
			coord = null;
		}else{
			coord = new LatLng(Double.valueOf(arr[0]), Double.valueOf(arr[1]));
		}
		return coord;
	}
	
	public static String getDateStr(int year, int monthOfYear, int dayOfMonth){
		// No zero padding and no month adjustment, e.g. (2024, 3, 5) gives "2024-3-5".
		String result = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
		return result;
	}
	
	public static int compare(long x, long y) {
        // Returns -1 when x < y, 1 when x > y and 0 when they are equal.
        return (y > x) ? -1 : ((y < x) ? 1 : 0);
    }
	

	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = MerchApplication.getAppContext().getResources().getDisplayMetrics();
		// Scales by xdpi rather than the density bucket, e.g. an xdpi of 320 gives factor 2, so 16
		// dp becomes 32 px.
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
		return px;
	}

	public static int pxToDp(int px) {
		DisplayMetrics displayMetrics = MerchApplication.getAppContext().getResources().getDisplayMetrics();
		// Inverse of dpToPx. Both directions round, so a round trip can be off by one.
		int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
		return dp;
	}
	


}
