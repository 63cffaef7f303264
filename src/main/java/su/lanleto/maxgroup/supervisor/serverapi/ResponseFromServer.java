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
     * @param url
     * 			  Адрес запроса
     */
    void onSuccess(JSONObject response, String url);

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
     * @param url
     * 			  Адрес запроса
     * @param isEnd
     * 			  Завершение получения информации с сервера
     */
    void onFailure(int statusCode, Header[] headers,
                   byte[] responseBody, Throwable error, String errorText, String url, boolean isEnd);
}
