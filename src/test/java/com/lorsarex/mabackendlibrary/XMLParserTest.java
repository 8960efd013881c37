/*
 * Tests XMLParser's fetch of a more-apps XML file from the hosts that HostServer serves, checking
 * the static lists it fills, the icon files in the app's files directory and the copy saved in
 * SharedPreferences. Each test calls getXMLString and then idles with XMLParser.getVAlBool as the
 * condition before asserting. Two tests first change the saved copy, so the first app name shows
 * whether the saved or the downloaded XML was read. The lists are static on XMLParser, so each
 * assertion reads whatever the last fetch left there.
 */
package com.lorsarex.mabackendlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.evmerio.goodnightimages.AppTest;

import hosts.HostServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

public class XMLParserTest extends AppTest {
	private static final String URL = "http://moreapps-icons.example/android/icon_xml/goodnightmessages.xml";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The downloaded XML is saved in this file under the key of the same name.
	 */
	private final SharedPreferences saved = app.getSharedPreferences("xmlfileicon", 0);

	private static void fetch(String url) {
		new XMLParser().getXMLString(RuntimeEnvironment.getApplication(), url, "icon", 1, 0, 0, 0);
		idleUntil(XMLParser::getVAlBool);
	}

	/** A first fetch, then the saved XML changed, so that a later fill tells which copy it used. */
	private void fetchAndChangeTheSavedCopy() {
		fetch(URL);
		saved.edit().putString("xmlfileicon", saved.getString("xmlfileicon", "").replace("Night Sounds", "Saved Sounds"))
				.commit();
	}

	@Test
	public void newVersionSavesTheXmlDownloadsTheIconsAndFillsTheLists() {
		fetch(URL);
		assertEquals(Arrays.asList("Night Sounds", "Moon Quotes", "Sleep Timer", "Dream Diary", "Star Wallpapers"),
				XMLParser.appname);
		assertEquals(5, XMLParser.shortdesc.size());
		assertEquals(5, XMLParser.applink.size());
		assertEquals(5, XMLParser.campaignname.size());
		assertEquals(5, XMLParser.icon.size());
		for (String icon : XMLParser.icon) {
			// Each icon name is a file name under the files directory, and the download must have
			// written at least one byte to it.
			assertTrue(icon, new File(app.getFilesDir(), icon).length() > 0);
		}
		assertTrue(saved.getString("xmlfileicon", "").contains("<displayname>Night Sounds</displayname>"));
	}

	@Test
	public void aNewVersionFetchedAgainByTheSameParserFillsTheListsAgain() {
		XMLParser parser = new XMLParser();
		for (int fetch = 0; fetch < 2; fetch++) {
			// Clears the moreappsicon preferences before each of the two fetches by one parser, so
			// that each fetch is the new-version case the test name gives.
			app.getSharedPreferences("moreappsicon", 0).edit().clear().commit();
			parser.getXMLString(app, URL, "icon", 1, 0, 0, 0);
			idleUntil(XMLParser::getVAlBool);
			assertEquals(5, XMLParser.appname.size());
		}
	}

	@Test
	public void sameVersionAgainUsesTheSavedXml() {
		fetchAndChangeTheSavedCopy();
		fetch(URL);
		assertEquals("Saved Sounds", XMLParser.appname.get(0));
	}

	@Test
	public void requestErrorFallsBackToTheSavedXml() {
		fetchAndChangeTheSavedCopy();
		// The proxy setting still points at the stopped server's port, so the request fails and
		// the changed saved copy must be used.
		HostServer.stop();
		fetch(URL);
		assertEquals("Saved Sounds", XMLParser.appname.get(0));
	}

	@Test
	public void malformedAnswerLeavesTheDataNotReady() throws InterruptedException {
		new XMLParser().getXMLString(app, "http://moreapps-icons.example/android/icon_xml/broken.xml", "icon", 1, 0, 0, 0);
		// Idles for a fixed time instead of on a condition, since the ready flag is expected to
		// stay false.
		idleForRealTime(1000);
		assertFalse(XMLParser.getVAlBool());
		assertTrue(XMLParser.appname.isEmpty());
	}
}
