/*
 * Checks the purchase history screens against a reward server started on a copy of
 * stubs/server/data.xml whose order dates are shifted. The shift keeps each order the same
 * distance from today as it was from DATA_DAY, so the six-month and one-year ranges hold the same
 * orders whatever day the tests run. Each test signs a member in through HomeTest.home and opens
 * the history list. The row helpers draw rows through the list adapter and join their four texts
 * with bars. Clicks are then followed from the order list to the order lines and on to the item
 * screen.
 */
package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rewardserver.RewardServer;

public class PurchaseHistoryTest extends AppTest {

	/** data.xml's orders are dated as seen from this day; the test moves them to today. */
	private static final LocalDate DATA_DAY = LocalDate.of(2026, 12, 12);
	/**
	 * Days from DATA_DAY to the run's date, read once per test instance; it is negative if the run
	 * comes before DATA_DAY, and plusDays takes that the same way. For example, with today 40 days
	 * after DATA_DAY, an order dated 70 days before DATA_DAY moves to 30 days before DATA_DAY,
	 * which is still 70 days before today.
	 */
	private final long shift = ChronoUnit.DAYS.between(DATA_DAY, LocalDate.now());

	@Before
	public void moveOrdersToToday() throws Exception {
		// The running server has to be stopped before a new one can be started on the shifted
		// copy.
		server.stop();
		DateTimeFormatter stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		// Finds every date attribute in data.xml; each value must fit the stamp pattern, or
		// LocalDateTime.parse throws and setup fails.
		Matcher dates = Pattern.compile("date=\"([^\"]+)\"")
				.matcher(new String(Files.readAllBytes(Paths.get("stubs/server/data.xml")), "UTF-8"));
		StringBuffer data = new StringBuffer();
		while (dates.find()) {
			// Swaps each date for the same time moved by shift days; the formatted stamp holds no
			// dollar sign or backslash, so appendReplacement takes it literally.
			dates.appendReplacement(data, "date=\"" + LocalDateTime.parse(dates.group(1), stamp).plusDays(shift).format(stamp) + "\"");
		}
		// The shifted data goes to a temporary file that is removed when the JVM exits, so
		// data.xml itself stays as it is.
		File moved = File.createTempFile("data", ".xml");
		moved.deleteOnExit();
		// appendTail adds the text after the last date, and the whole file is then written as
		// UTF-8.
		Files.write(moved.toPath(), dates.appendTail(data).toString().getBytes("UTF-8"));
		server = RewardServer.start(moved.getPath());
	}

	private static String row(PurchaseHistory history, int position) {
		return row((ListView) history.findViewById(R.id.lst_purchase), position);
	}

	/**
	 * Draws the row with no view to reuse and joins the texts of its four fields, each followed by
	 * a bar, so an empty field shows as two bars side by side.
	 */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder texts = new StringBuilder();
		for (int field : new int[] { R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 }) {
			texts.append(((TextView) row.findViewById(field)).getText()).append('|');
		}
		return texts.toString();
	}

	@Test
	public void purchaseHistoryListsTheOrdersAndOpensTheirLinesAndItems() {
		HomePage home = HomeTest.home("40010001");
		((ListView) home.findViewById(R.id.list)).performItemClick(null, 3, 3);
		// The tap on position 3 of the home list should start PurchaseHistory.
		PurchaseHistory history = follow(home, PurchaseHistory.class);
		ListView list = (ListView) history.findViewById(R.id.lst_purchase);
		assertEquals(3, list.getAdapter().getCount());
		// The first row's date is the month and day that order has in data.xml, moved by the same
		// shift and printed as MM/dd/yyyy.
		String day = DATA_DAY.withMonth(10).withDayOfMonth(2).plusDays(shift).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		assertEquals(day + "|*****2345|purchase|$59.99|", row(history, 0));
		// substring(10) drops the ten-character MM/dd/yyyy date, so the comparison starts at the
		// bar after it.
		assertEquals("|adjustment|c. svc|-$5.00|", row(history, 2).substring(10));

		list.performItemClick(null, 2, 2);
		// Row 2 is an adjustment, not an order, so tapping it starts no screen.
		assertNull(shadowOf(history).getNextStartedActivity());
		((Spinner) history.findViewById(R.id.spinner)).setSelection(1);
		// Spinner position 1 picks the one-year range; idle lets the reload finish, after which
		// the list holds one more order.
		idle();
		assertEquals(4, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		PurchaseHistoryInner order = follow(history, PurchaseHistoryInner.class);
		assertEquals("order number: 100012345", text(order, R.id.txt_order));
		ListView lines = (ListView) order.findViewById(R.id.lst_purchase_inner);
		View line = lines.getAdapter().getView(0, null, lines);
		assertEquals("31000124", ((TextView) line.findViewById(R.id.textView2)).getText().toString());
		assertEquals("Trail Runner 2 Mens 10.5", ((TextView) line.findViewById(R.id.textView3)).getText().toString());
		assertEquals("1", ((TextView) line.findViewById(R.id.textView4)).getText().toString());
		assertEquals("$ 59.99", ((TextView) line.findViewById(R.id.textView5)).getText().toString());

		// The first line leads to its item screen, whose image must be loaded by the time the test
		// reads it.
		lines.performItemClick(null, 0, 0);
		Purchase_Inner_Inner item = follow(order, Purchase_Inner_Inner.class);
		assertEquals("Trail Runner 2 Mens 10.5", text(item, R.id.txt_pur_header));
		assertNotNull(((BitmapDrawable) ((ImageView) item.findViewById(R.id.img)).getDrawable()).getBitmap());
	}

	@Test
	public void orderLinesKeepTheirOwnTextsAndTheItemImageComesAfterTheScreenIsUp() {
		HomeTest.home("40010002");
		PurchaseHistory history = open(PurchaseHistory.class);
		((ListView) history.findViewById(R.id.lst_purchase)).performItemClick(null, 0, 0);
		PurchaseHistoryInner order = follow(history, PurchaseHistoryInner.class);
		ListView lines = (ListView) order.findViewById(R.id.lst_purchase_inner);
		assertEquals("39000099||1|$ 0.00|", row(lines, 1));
		assertEquals("39000055|Cushion Insoles & Heel Cups|2|$ 10.00|", row(lines, 2));

		// the item screen is up while its image is still on its way
		List<Runnable> downloads = new ArrayList<>();
		// From here AsyncTasks are queued in downloads instead of being run, so the item screen
		// opens before its image arrives.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		lines.performItemClick(null, 2, 2);
		ImageView image = (ImageView) follow(order, Purchase_Inner_Inner.class).findViewById(R.id.img);
		assertFalse(image.getDrawable() instanceof BitmapDrawable);
		// Running the queued tasks and then idling the main looper delivers the image to the
		// ImageView.
		downloads.forEach(Runnable::run);
		idle();
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void noOrdersInTheRangeSaysSoForEachRange() {
		HomeTest.home("40010003");
		PurchaseHistory history = open(PurchaseHistory.class);
		// The default range is six months, and an empty result has its own message for it.
		assertEquals("You look familiar, but we can't find any\npurchases you've made within 6 months.",
				text(history, R.id.check));
		((Spinner) history.findViewById(R.id.spinner)).setSelection(1);
		// Position 1 switches to the one-year range, which must bring its own message rather than
		// keep the six-month one.
		idle();
		assertEquals("Hmm, it seems like you haven't made\nany purchases in the last year.", text(history, R.id.check));
	}
}
