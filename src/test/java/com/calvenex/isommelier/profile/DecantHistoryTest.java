package com.calvenex.isommelier.profile;


import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.DecantRecordInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.db.DecantRecordService;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.profile.DecantHistoryTab;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchDetailActy;
import com.calvenex.isommelier.ui.fragment.tab.Profile;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Decanting history, cloud wines and custom decants: lists, open, decant again, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecantHistoryTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void unpair() {
		Steps.unpair();
	}

	@Test
	public void historyByTypeOpenDecantAgainDelete() throws Exception {
		String other = Steps.newEmail("hal");
		Steps.signUp(other, "halpass1", "Hal", "Hart", "3");
		String[] hal = Steps.session(other, "halpass1");
		// A record sent for another user; the cloud list below must hold exactly this user's two
		// records, not this one.
		Steps.post("sendRecord", "user_id", hal[0], "wine_year_id", "7004", "wname", "Colle Alto Chianti Classico",
				"wyear", "2019", "wtime", "60", "decant_time", "1700000500");
		String me = Steps.newEmail("ivy");
		Steps.signUp(me, "ivypass1", "Ivy", "Irwin", "3");
		MainTabActivity main = Steps.start();
		Profile profile = Steps.profileTab(main);
		Steps.logIn(main, profile, me, "ivypass1");
		// the decants of this phone, kept and sent as DecantMain does
		decanted("7001", "Château Lavergne Grand Vin", "2018", "120", "1700000100");
		decanted("7006", "Sierra Roja Reserva", "2017", "90", "1700000200");
		decanted("", "House blend", "2021", "45", "1700000300");

		Steps.comeBack(main);
		Steps.tap(profile.getView().findViewById(R.id.layout_decanting_history));
		DecantHistoryTab tab = Steps.next(main, DecantHistoryTab.class);
		PullToRefreshListView cloud = Steps.list(tab, 0);
		Steps.waitForRows(cloud, 2);
		AppHost.screen(tab, "profile-history-cloud");
		// Rows run newest decant_time first: 1700000200 above 1700000100.
		assertEquals("Sierra Roja Reserva", Steps.text(Steps.row(cloud, 0), R.id.tv_wine_name));
		assertEquals("Château Lavergne Grand Vin", Steps.text(Steps.row(cloud, 1), R.id.tv_wine_name));

		Steps.tap(Steps.row(cloud, 1));
		assertEquals("7001", Steps.started(tab, WineSearchDetailActy.class).getStringExtra("vintage_id"));
		// Decant buttons send to the decanter only once it is paired.
		Steps.pair();
		Steps.tap(Steps.row(cloud, 1).findViewById(R.id.ll_decant));
		Steps.decantSent(tab, "Château Lavergne Grand Vin", "7001");
		// The duration sent is the record's wtime.
		assertEquals("120", App.mWineBean.duration);

		// Long-press and confirm delete the newest row, both from the list and from the cloud.
		Steps.row(cloud, 0).performLongClick();
		Steps.tap(Steps.latestPopup().findViewById(R.id.btn_ok));
		Steps.waitForRows(cloud, 1);
		assertEquals("Château Lavergne Grand Vin", Steps.text(Steps.row(cloud, 0), R.id.tv_wine_name));
		assertFalse(Steps.post("decantHistory?type=winecloud", "user_id", Steps.userId(), "token", Steps.token())
				.contains("Sierra Roja"));

		// This header switches to the second list, the custom decants.
		Steps.tap(tab.findViewById(R.id.tv_winery));
		PullToRefreshListView custom = Steps.list(tab, 1);
		Steps.waitForRows(custom, 1);
		AppHost.screen(tab, "profile-history-custom");
		assertEquals("House blend", Steps.text(Steps.row(custom, 0), R.id.tv_wine_name));
		App.IS_WINE_DECANT = false; // the decanter has finished the first wine
		Steps.tap(Steps.row(custom, 0).findViewById(R.id.ll_decant));
		Steps.decantSent(tab, "House blend", "");
		assertEquals("45", App.mWineBean.duration);

		Steps.row(custom, 0).performLongClick();
		Steps.tap(Steps.latestPopup().findViewById(R.id.btn_ok));
		Steps.waitForRows(custom, 0);
		// After the last deletion the cloud returns an empty records array.
		assertTrue(Steps.post("decantHistory?type=custom", "user_id", Steps.userId(), "token", Steps.token())
				.contains("\"records\":[]"));
	}

	@Test
	public void decantSavedWhileAnUploadWaitsIsSentToo() throws Exception {
		String me = Steps.newEmail("jon");
		Steps.signUp(me, "jonpass1", "Jon", "Jones", "3");
		MainTabActivity main = Steps.start();
		Steps.logIn(main, Steps.profileTab(main), me, "jonpass1");
		Thread second;
		// While the stall socket is open the first save's upload is left hanging in sendRecord;
		// try-with-resources closes the socket on leaving the block.
		try (java.net.Socket stall = Steps.stallCloud()) {
			DecantRecordService log = new DecantRecordService(App.getInstance());
			log.save(record("7001", "Château Lavergne Grand Vin", "2018", "60", "1700000600"));
			AppHost.waitFor(DecantHistoryTest::uploading, 5000);
			assertTrue("no upload waiting", uploading());
			second = new Thread(() -> log.save(record("", "House blend", "2021", "45", "1700000700")));
			second.start();
			// A thread in BLOCKED state waits for a monitor, so the second save is held behind the
			// hanging upload.
			AppHost.waitFor(() -> second.getState() == Thread.State.BLOCKED, 3000);
		}
		second.join(30000);
		// Once the stall ends, the blocked save must finish and both records must be sent.
		assertFalse("saving and the upload wait for each other", second.isAlive());
		AppHost.waitFor(() -> unsent() == 0, 30000);
		assertEquals(0, unsent());
	}

	/** Some thread sends a decant record to the cloud. */
	private static boolean uploading() {
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
				.anyMatch(f -> f.getMethodName().equals("sendRecord")));
	}

	/**
	 * The record belongs to whoever is logged in through Steps, and isUpdate "false" marks it
	 * unsent.
	 */
	private static DecantRecordInfo record(String vintageId, String name, String year, String minutes, String time) {
		DecantRecordInfo info = new DecantRecordInfo();
		info.setUser_id(Steps.userId());
		info.setWine_year_id(vintageId);
		info.setWname(name);
		info.setWyear(year);
		info.setWtime(minutes);
		info.setIsUpdate("false");
		info.setDecant_time(time);
		return info;
	}

	/** A decant saved in the phone's log; the app sends it to the cloud at once. */
	private static void decanted(String vintageId, String name, String year, String minutes, String time)
			throws InterruptedException {
		new DecantRecordService(App.getInstance()).save(record(vintageId, name, year, minutes, time));
		// The assertion after the wait fails the test if rows were still unsent when the wait
		// ended.
		AppHost.waitFor(() -> unsent() == 0, 5000);
		assertEquals(0, unsent());
	}

	private static int unsent() {
		// Counts unsent rows of every user in the table.
		return Steps.records("isUpdate=?", "false");
	}
}
