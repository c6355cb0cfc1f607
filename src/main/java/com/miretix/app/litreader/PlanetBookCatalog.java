/*
 * Holds a fixed list of bundled book ids and turns it into the asset list that BookAssetMover
 * takes. getBookItems walks the ids in order and pairs each one with an AssetInfo whose first two
 * flags depend on its position. Ids at index 0 through 4 get the first flag true and the second
 * false. Every later id gets the reverse, while the third flag is always true and the fourth
 * always false. The id list is built once in the static block, and each call returns a new list
 * with the same content.
 */
package com.miretix.app.litreader;

import com.miretix.android.bookshop.store.BookAssetMover;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class PlanetBookCatalog {
    public static final PlanetBookCatalog INSTANCE;
    private static final List<String> planetBookIds;

    private PlanetBookCatalog() {
    }

    public final List<Pair<String, BookAssetMover.AssetInfo>> getBookItems() {
        Iterable ids = (Iterable)planetBookIds;
        // The result list is presized to the id count; 10 is only a fallback for an iterable whose
        // size is unknown.
        Collection items = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(ids, 10)));
        int nextIndex = 0;
        Iterator iterator = ids.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            int index = nextIndex++;
            // The index turns negative only after int overflow, past Integer.MAX_VALUE elements;
            // the helper then throws, and the throw null only satisfies the compiler.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            String id = (String)element;
            // Example: index 0 and index 4 give flags true,false; index 5 and every later index
            // give false,true.
            boolean leading = index <= 4;
            BookAssetMover.AssetInfo item = new BookAssetMover.AssetInfo(leading, !leading, true, false);
			items.add(new Pair<>(id, item));
        }

        return (List)items;
    }

    static {
        PlanetBookCatalog catalog = new PlanetBookCatalog();
        INSTANCE = catalog;
        // Order matters here, because position in this list decides which ids fall in the first
        // five and get the leading flags.
        planetBookIds = CollectionsKt.listOf(new String[]{"planet_pride_and_prejudice",
                "planet_alices_adventures_in_wonderland", "planet_wuthering_heights", "planet_robinson_crusoe",
                "planet_sense_and_sensibility", "planet_jane_eyre", "planet_great_expectations", "planet_around_the_world_in_80_days",
                "planet_treasure_island", "planet_the_prince", "planet_the_time_machine", "planet_oliver_twist", "planet_the_three_musketeers",
                "planet_sons_and_lovers", "planet_paradise_lost", "planet_frankenstein", "planet_crime_and_punishment", "planet_les_miserables",
                "planet_war_and_peace", "planet_utopia", "planet_the_iliad", "planet_vanity_fair", "planet_grimms_fairy_tales", "planet_lady_chatterlys_lover",
                "planet_gullivers_travels", "planet_aesops_fables", "planet_andersens_fairy_tales", "planet_tess_of_the_durbervilles", "planet_a_tale_of_two_cities",
                "planet_1984", "planet_the_great_gatsby", "planet_tender_is_the_night", "planet_emma", "planet_little_women", "planet_tarzan_of_the_apes",
                "planet_swanns_way", "planet_notes_from_the_underground", "planet_kidnapped", "planet_the_scarlet_pimpernel", "planet_the_thirty_nine_steps",
                "planet_the_merry_adventures_of_robin_hood", "planet_the_jungle_book", "planet_the_legend_of_sleepy_hollow", "planet_the_metamorphosis",
                "planet_the_island_of_doctor_moreau", "planet_women_in_love", "planet_the_strange_case_of_dr_jekyll", "planet_within_a_budding_grove",
                "planet_the_trial", "planet_the_last_of_the_mohicans", "planet_the_idiot", "planet_the_picture_of_dorian_gray", "planet_the_odyssey",
                "planet_the_hound_of_the_baskervilles", "planet_the_portrait_of_a_lady", "planet_the_adventures_of_tom_sawyer", "planet_middlemarch",
                "planet_dubliners", "planet_the_adventures_of_huckleberry_finn", "planet_of_human_bondage", "planet_dracula", "planet_ulysses",
                "planet_the_brothers_karamazov", "planet_heart_of_darkness", "planet_erewhon", "planet_beyond_good_and_evil", "planet_for_the_term_of_his_natural_life",
                "planet_a_christmas_carol", "planet_pollyanna", "planet_moby_dick", "planet_a_portrait_of_the_artist_as_a_young_man", "planet_northanger_abbey",
                "planet_nostromo_a_tale_of_the_seaboard", "planet_persuasion", "planet_bleak_house", "planet_agnes_grey", "planet_anne_of_green_gables",
                "planet_down_and_out_in_paris_and_london", "planet_david_copperfield", "planet_anna_karenina"});
    }
}
