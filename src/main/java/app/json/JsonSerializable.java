package app.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Интерфейс для объекта, которые можно сериализовать
 */
public interface JsonSerializable {
    /**
     * Counterpart of JsonCreator.create. JsonFileCache writes this output to disk and reads it
     * back through a creator.
     */
    JSONObject toJson() throws JSONException;

    /**
     * Интерфейс для создания объекта из его сериализованого представления.
     */
    interface JsonCreator<T extends JsonSerializable> {
        /**
         * Создать объект из его сериализованного представления.
         * @param json представление.
         * @return объект, если не удалось - то null.
         * @throws JSONException ошибки разбора.
         */
        T create(JSONObject json) throws JSONException ;
    }
}
