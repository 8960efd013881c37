/*
 * Checks DataBaseHelper against the bundled eight-row asset: listing in id order, setting and
 * clearing favorites, and a second createDataBase that keeps both the rows and the flags.
 */
package com.evmerio.goodnightimages;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

public class DataBaseHelperTest extends AppTest {
	/**
	 * The helper is filled through createDataBase, as the app must do before it reads anything.
	 */
	private static DataBaseHelper created() throws IOException {
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		helper.createDataBase();
		return helper;
	}

	@Test
	public void favoritesToggleAndTheFavoritesListsHoldOnlyTheMarkedRows() throws IOException {
		DataBaseHelper helper = created();
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8"), helper.getMsgid());
		// Index 2 holds id 3 because column sorts by id.
		assertEquals("sweetdreams", helper.getpg_url().get(2));
		assertEquals("0", helper.getFavorite(3));
		helper.updateFavorite(1, 3);
		helper.updateFavorite(1, 5);
		assertEquals("1", helper.getFavorite(3));
		assertEquals(Arrays.asList("3", "5"), helper.getFavMsgid());
		// Names come back in id order: id 3 first, then id 5.
		assertEquals(Arrays.asList("sweetdreams", "nightsky"), helper.getFavpg_url());
		helper.updateFavorite(0, 3);
		assertEquals("0", helper.getFavorite(3));
		assertEquals(Arrays.asList("5"), helper.getFavMsgid());
	}

	@Test
	public void secondCreateDataBaseKeepsTheRowsAndFavorites() throws IOException {
		created().updateFavorite(1, 2);
		// The second call finds 8 rows and returns early, so the flag set on id 2 survives.
		DataBaseHelper again = created();
		assertEquals(8, again.getMsgid().size());
		assertEquals("1", again.getFavorite(2));
	}
}
