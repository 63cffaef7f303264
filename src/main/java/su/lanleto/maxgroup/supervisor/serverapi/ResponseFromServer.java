package su.lanleto.maxgroup.supervisor.serverapi;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Ответ сервера
 */
interface ResponseFromServer {

    /**
     * Успешное завершение
     *
     * @param response
     *            Ответ сервера в формате JSON
     * @param responseText
     * 			  Текстовый ответ сервера
     */
    void onSuccess(JSONObject response, String responseText);

    /**
     * Ошибка
     *
     * @param statusCode
     *            Код ошибки
     * @param headers
     *            Заголовки
     * @param responseBody
     *            Тело ответа
     * @param error
     *            Сведения об ошибке
     * @param errorText
     *            Информация об ошибке
     * @param responseText
     * 			  Текстовый ответ сервера
     * @param isEnd
     * 			  Завершение получения информации с сервера
     */
    void onFailure(int statusCode, Header[] headers,
                   byte[] responseBody, Throwable error, String errorText, String responseText, boolean isEnd);
}
