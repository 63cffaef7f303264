/*
 * Opens a system picker for any image from the current activity and, once the activity passes its
 * result on, turns the chosen content URI into a file path via the content resolver's DATA column
 * and hands it to a one-shot callback. A single static instance keeps the pending callback between
 * getPhoto and onActivityResult, and clear drops both, so a later result is ignored.
 */
package su.lanleto.maxgroup.supervisor.selectphoto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;

/**
 * Класс получения фотографии
 */
public class SelectPhoto {

	/** Код запроса выбора фото */
	private final static int SELECT_PHOTO = 100;

	/** Результат выбора фото */
	private SelectPhotoResult selectPhotoResult;
	
	/** Класс получения фотографии */
	private static SelectPhoto selectPhoto;
	
	/**
	 * Сброс свойств
	 */
	private void clear() {
		
		selectPhoto = null;
		selectPhotoResult = null;
		
	}

	/**
	 * Получение фотографии
	 *
	 * @param callback
	 *            Результат
	 */
	public static void getPhoto(SelectPhotoResult callback) {

		if (selectPhoto == null) {
			
			selectPhoto = new SelectPhoto();
			
		}
		
		Activity activity = CommonActivity.getCurrentActivity();

		selectPhoto.getPhotoPr(activity, callback);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (selectPhoto != null) {
			
			selectPhoto.onActivityResultPr(requestCode, resultCode, data);
		}
		
	}
	
	/**
	 * Получение фотографии
	 *
	 * @param activity
	 *            Интерфейс
	 * @param callback
	 *            Результат
	 */
	private void getPhotoPr(Activity activity,
							SelectPhotoResult callback) {

		// Calling getPhoto again before a result arrives replaces the earlier pending callback.
		selectPhotoResult = callback;

		Intent selectPhotoIntent  = new Intent(Intent.ACTION_PICK);
		// This replaces the ACTION_PICK action given to the constructor, so the picker opens as
		// ACTION_GET_CONTENT.
		selectPhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
		selectPhotoIntent.setType("image/*");
		
		activity.startActivityForResult(selectPhotoIntent,
				SELECT_PHOTO);
		
	}
	
	/**
	 * Разбор результата
	 * 
	 * @param requestCode
	 *            Код запроса
	 * @param resultCode
	 *            Код результата
	 * @param data
	 *            Данные
	 */
	private void onActivityResultPr(int requestCode, int resultCode, Intent data) {
		
		// Results with other request codes leave the pending callback in place.
		if (requestCode == SELECT_PHOTO) {
			
			if (resultCode == Activity.RESULT_OK) {

				// The callback is copied to a local first, because clear() nulls the field before
				// it is invoked.
				SelectPhotoResult callback = selectPhotoResult;
				
				Uri selectedImage = data.getData();

				if (selectedImage != null
						&& selectedImage.getPath() != null) {
					
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					// A null cursor, an empty cursor or a missing DATA column all leave filePath
					// null and end in the error path.
					Cursor cursor = CommonActivity.getCurrentContext().getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					String filePath = null;
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							// Провайдер может не отдавать путь к файлу
							if (columnIndex >= 0) {
								filePath = cursor.getString(columnIndex);
							}
						}
						cursor.close();
					}

					if (filePath == null) {
						finishWithError();
						return;
					}
					
					File photoFile = new File(filePath);
					
					// Clearing before the callback lets the callback start a new getPhoto without
					// that request being wiped.
					clear();

					callback.onComplete(photoFile, false);
				}
				else {
					
					finishWithError();

				}

			}
			else {
				
				// A cancelled picker is reported the same way as a failure, with a null file and
				// isCanceled true.
				finishWithError();

			}
			
		}
		
	}
	
	/**
	 * Завершить выбор фото неудачным результатом
	 *
	 */
	private void finishWithError() {
		
		SelectPhotoResult callback = selectPhotoResult;

		clear();

		callback.onComplete(null, true);

	}
}
