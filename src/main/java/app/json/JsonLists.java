/*
 * Converts between org.json arrays and Java lists of strings, integers and JsonSerializable
 * objects. Objects are built through a JsonCreator and written through each item's toJson.
 */
package app.json;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UTILS TO TRANSFER DATA BETWEEN JSON AND POJO OBJECTS.
 */

public final class JsonLists {
    /** SINGLETON INSTANCE. */
    public static final JsonLists instance = new JsonLists();

    public final List<String> toStringList(JSONArray json) throws JSONException {
        Intrinsics.checkParameterIsNotNull(json,"json");
        // Walks the indices 0 until length, and the range's size pre-sizes the list; an empty
        // array gives an empty list.
        Iterable range = RangesKt.until(0, json.length());
        ArrayList<String> newList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator iterator = range.iterator();

        while (iterator.hasNext()) {
            newList.add(json.getString(((IntIterator) iterator).nextInt()));
        }
        return newList;

    }

    public final <T extends JsonSerializable> List<T> toObjectList(JSONArray json,
                                                                   app.json.JsonSerializable.JsonCreator<T> creator)
            throws JSONException {
        Intrinsics.checkParameterIsNotNull(json,"json");
        Intrinsics.checkParameterIsNotNull(creator,"creator");
        List list = new ArrayList();
        int index = 0;

        for(int length = json.length(); index < length; ++index) {
            // getJSONObject throws JSONException when an element is not an object, which ends the
            // whole conversion.
            JSONObject j = json.getJSONObject(index);
            Intrinsics.checkExpressionValueIsNotNull(j,"json.getJSONObject(index)");
            T item = creator.create(j);
            // A creator may return null, and such items are skipped. For a three-element array
            // whose second element yields null, the result holds two items.
            if (item != null) {
                list.add(item);
            }
        }

        return list;
    }

    public final JSONArray toJsonArray(List<String> list) {
        Intrinsics.checkParameterIsNotNull(list,"list");
        JSONArray json = new JSONArray();
        Iterator<String> iterator = list.iterator();

        while(iterator.hasNext()) {
            json.put((String)iterator.next());
        }

        return json;
    }

    public final JSONArray toJsonIntArray(List<Integer> list) {
        Intrinsics.checkParameterIsNotNull(list,"list");
        JSONArray json = new JSONArray();

        for ( Object o : list) {
            // Each element is unboxed through Number, so a null element throws
            // NullPointerException.
            json.put( ((Number) o).intValue());
        }
        return json;
    }

    public final <T extends JsonSerializable> JSONArray toJsonObjectArray(List<? extends T> list)
            throws JSONException {
        Intrinsics.checkParameterIsNotNull(list,"list");
        JSONArray json = new JSONArray();
        Iterator<? extends T> iterator = list.iterator();

        while(iterator.hasNext()) {
            JsonSerializable item = iterator.next();
            // Input order is kept, and a JSONException from any toJson leaves the method without a
            // result.
            json.put(item.toJson());
        }

        return json;
    }

    private JsonLists() {
    }
}
