package su.lanleto.maxgroup.supervisor.selectphoto;

import java.io.File;

/**
 * Результат выбора фото
 */
public interface SelectPhotoResult {

	/**
	 * Окончание выбора фото
	 * 
	 * @param photoFile
	 *            Файл фото
	 * @param isCanceled
	 *            Выбор фото отменен или не удался
	 */
	void onComplete(File photoFile,
			boolean isCanceled);
}
