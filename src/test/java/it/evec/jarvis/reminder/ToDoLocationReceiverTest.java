package it.evec.jarvis.reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.commonsware.cwac.locpoll.LocationPoller;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToDoLocationReceiverTest {

	/** A poll near a location to-do notifies it once; a to-do far away stays for later. */
	@Test
	public void aPolledPositionNearAToDoNotifiesIt() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Piazza del Duomo, Milano, and Piazza Navona, Roma
		ToDoLocationBackend.insertLocation(ctx, new ToDoLocationBackend.TDLEntity(0, "comprare il pane", "Milano", 45.4642, 9.1900));
		ToDoLocationBackend.insertLocation(ctx, new ToDoLocationBackend.TDLEntity(0, "chiamare mario", "Roma", 41.8992, 12.4731));

		Location here = new Location("gps");
		// The distance comes from 0.0008 degrees of latitude at about 111 km per degree. The other
		// to-do is hundreds of kilometres away.
		here.setLatitude(45.4650); // about 90 m from the Duomo
		here.setLongitude(9.1900);
		new ToDoLocationReceiver().onReceive(ctx, new Intent(ctx, ToDoLocationReceiver.class)
				.putExtra(LocationPoller.EXTRA_LOCATION, here));

		List<Notification> shown = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("comprare il pane", shadowOf(shown.get(0)).getContentText());
		List<ToDoLocationBackend.TDLEntity> left = ToDoLocationBackend.getAll(ctx);
		assertEquals(1, left.size());
		assertEquals("chiamare mario", left.get(0).getMsg());
	}
}
