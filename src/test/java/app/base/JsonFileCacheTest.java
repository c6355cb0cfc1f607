/*
 * Writes two JsonSerializable items to a file through JsonFileCache and reads them back in order
 * with a creator. It then overwrites the file with truncated JSON. Reading that file must give an
 * empty list and delete the file.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.json.JsonFileCache;
import app.json.JsonSerializable;

@RunWith(RobolectricTestRunner.class)
public class JsonFileCacheTest {

    /**
     * Serialises only a name field, which is the one field CREATOR reads back.
     */
    static final class Item implements JsonSerializable {
        final String name;

        Item(String name) {
            this.name = name;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("name", name);
        }
    }

    private static final JsonSerializable.JsonCreator<Item> CREATOR = json -> new Item(json.getString("name"));

    @Test
    public void listsRoundTripAndACorruptFileIsDropped() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "info/items.json");
        JsonFileCache.instance.writeList(file, Arrays.asList(new Item("a"), new Item("b")));

        List<Item> read = JsonFileCache.instance.readObjects(file, CREATOR);
        assertEquals(2, read.size());
        assertEquals("b", read.get(1).name);

        // An unterminated array and object make parsing fail, which drives the corrupt-file branch
        // of readObjects.
        Files.write(file.toPath(), "[{\"name\":".getBytes(StandardCharsets.UTF_8));
        assertTrue(JsonFileCache.instance.readObjects(file, CREATOR).isEmpty());
        assertFalse(file.exists());
    }
}
