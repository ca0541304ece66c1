/*
 * Robolectric tests for the Facebook service. Its Graph requests go to a local HttpServer through
 * the facebook.graph.url system property. Its login, share and game request screens are answered
 * by hand through the shadow activity. The server's handlers return fixed users, friends, app ids
 * and requests, plus Graph-style errors with codes 190, 803 and 100. Each test sets or clears the
 * SDK's current access token, calls the interface, and checks the result codes and payloads that
 * Engine records for each request id.
 */
package com.lanlerel.platformlib.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.lanlerel.bethesdaf2p.GameActivity;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.FacebookInterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import host.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FacebookServiceTest
{
	private HttpServer graph;
	/**
	 * Mutable, so a test can swap in a reply without a data array, which the friends reader treats
	 * as malformed.
	 */
	private String friends = "{\"data\":[{\"id\":\"11\",\"name\":\"Bob Roe\"}],\"summary\":{\"total_count\":42}}";
	private GameActivity activity;
	private FacebookInterface facebook;

	private static void answer(HttpExchange exchange, int status, String body) throws IOException
	{
		// body.length() counts chars; it equals the byte count only because every reply here is
		// ASCII.
		exchange.sendResponseHeaders(status, body.length());
		exchange.getResponseBody().write(body.getBytes());
		exchange.close();
	}

	/**
	 * Builds a Graph-style error reply with the given numeric code; /gone, /bad and the expired
	 * /me reply all use it.
	 */
	private static String error(int code)
	{
		return "{\"error\":{\"code\":" + code + ",\"type\":\"OAuthException\",\"message\":\"failed\"}}";
	}

	@Before
	public void start() throws IOException
	{
		graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		graph.createContext("/me", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// A token of expired gets OAuth error 190. Any other token gets the user, with an
			// email field only when the query asks for email.
			if (query.contains("access_token=expired"))
			{
				answer(exchange, 400, error(190));
			}
			else
			{
				answer(exchange, 200, "{\"id\":\"10\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\""
						+ (query.contains("email") ? ",\"email\":\"ann@example.org\"}" : "}"));
			}
		});
		graph.createContext("/me/friends", exchange -> answer(exchange, 200, friends));
		graph.createContext("/me/invitable_friends", exchange -> answer(exchange, 200, "{\"data\":[{\"id\":\"12\",\"name\":\"Cat Poe\",\"first_name\":\"Cat\"}]}"));
		graph.createContext("/me/ids_for_business", exchange -> answer(exchange, 200, "{\"data\":[{\"id\":\"77\",\"app\":{\"id\":\"555\"}}]}"));
		graph.createContext("/me/apprequests", exchange -> answer(exchange, 200,
				"{\"data\":[{\"id\":\"r1\",\"from\":{\"id\":\"11\"},\"message\":\"Help me\",\"data\":\"gift\"}]}"));
		// Only DELETE succeeds on r1; any other method gets 405.
		graph.createContext("/r1", exchange -> answer(exchange, exchange.getRequestMethod().equals("DELETE") ? 200 : 405, "{\"success\":true}"));
		graph.createContext("/gone", exchange -> answer(exchange, 400, error(803)));
		graph.createContext("/bad", exchange -> answer(exchange, 400, error(100)));
		graph.start();
		// Set before the activity is built, and cleared in stop so it does not carry over into
		// other tests.
		System.setProperty("facebook.graph.url", "http://127.0.0.1:" + graph.getAddress().getPort());

		// Cleared before the activity is built, so each test starts signed out.
		AccessToken.setCurrentAccessToken(null);
		activity = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
		facebook = (FacebookInterface) Java.getInterface("FacebookInterface");
		Engine.clear();
	}

	@After
	public void stop()
	{
		System.clearProperty("facebook.graph.url");
		graph.stop(0);
	}

	private static void signedIn(String token)
	{
		// A token for app 555 and user 10, valid for one hour from now (3600000 ms).
		AccessToken.setCurrentAccessToken(new AccessToken(token, "555", "10", new Date(System.currentTimeMillis() + 3600000)));
	}



	/** The screen started for result answers. */
	private Intent screenAnswers(String action, int resultCode, Intent data)
	{
		// Runs the main looper so the service's screen has been started, checks its action and
		// delivers the result; the started intent is returned so its extras can be checked.
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		return started.intent;
	}

	@Test
	public void silentLoginGivesTheUserWithAValidTokenOnly() throws Exception
	{
		facebook.showLogin(true, "", 1);
		// Silent login without a token fails with code 1.
		assertEquals("callback 1 1 null", Engine.await(1).toString());

		signedIn("valid");
		facebook.showLogin(true, "email", 2);
		FacebookInterface.UserInfo user = (FacebookInterface.UserInfo) Engine.await(2).arg(2);
		// A successful login reports code 4.
		assertEquals(4, Engine.await(2).arg(1));
		assertEquals("Ann Lee", user.m_Name);
		assertEquals("Lee", user.m_LastName);
		assertEquals("valid", user.m_AccessToken);
		// The friend count, 42, comes from summary.total_count in the friends reply.
		assertEquals(42, user.m_FriendCount);
		// The business ids reply maps app 555 to user id 77.
		assertEquals("{\"555\":\"77\"}", user.m_AppUserIdJson);
		// The email is present because the email permission was asked for, which puts email into
		// the /me query.
		assertTrue(user.m_JsonInfo.contains("ann@example.org"));
	}

	@Test
	public void loginScreenAnswersSucceedCancelFailOrLogInAgain() throws Exception
	{
		facebook.showLogin(false, "", 1);
		// A result holding access_token and user_id completes the login with that token.
		screenAnswers("com.facebook.LOGIN", Activity.RESULT_OK, new Intent().putExtra("access_token", "fresh").putExtra("user_id", "10"));
		assertEquals("fresh", ((FacebookInterface.UserInfo) Engine.await(1).arg(2)).m_AccessToken);

		facebook.showLogin(false, "", 2);
		screenAnswers("com.facebook.LOGIN", Activity.RESULT_CANCELED, null);
		facebook.showLogin(false, "", 3);
		screenAnswers("com.facebook.LOGIN", Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		// Cancel gives code 3 and an error extra gives code 2; neither one leaves a current token.
		assertEquals("callback 2 3 null", Engine.await(2).toString());
		assertEquals("callback 3 2 null", Engine.await(3).toString());
		assertNull(AccessToken.getCurrentAccessToken());

		// A token the Graph API calls expired makes the service log in again.
		facebook.showLogin(false, "", 4);
		screenAnswers("com.facebook.LOGIN", Activity.RESULT_OK, new Intent().putExtra("access_token", "expired").putExtra("user_id", "10"));
		// The second login screen starts only after the /me request has failed with error 190, so
		// the looper is run and polled for up to about 5 seconds (250 × 20 ms).
		for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		screenAnswers("com.facebook.LOGIN", Activity.RESULT_OK, new Intent().putExtra("access_token", "again").putExtra("user_id", "10"));
		// The second token succeeds, and id 4 gets code 4.
		assertEquals(4, Engine.await(4).arg(1));

		facebook.logout();
		// Logout adds a second callback on id 4, the last login request, with code 5.
		assertEquals("callback 4 5 null", Engine.await(4, 2).get(1).toString());
	}

	@Test
	public void friendsAreReadByFilterAndFailWithoutTokenOrOnAMalformedAnswer() throws Exception
	{
		facebook.getFriends(1, 10, 1);
		// Reading friends needs a token; without one the result is code 1.
		assertEquals("callback 1 1 null", Engine.await(1).toString());
		signedIn("valid");
		// Filter 3 reads invitable friends and filter 2 reads the friends list; the second
		// argument, 10 or 0, has no effect on the fixed replies.
		facebook.getFriends(3, 10, 2);
		facebook.getFriends(2, 0, 3);
		assertEquals("Cat", ((FacebookInterface.UserInfo[]) Engine.await(2).arg(2))[0].m_FirstName);
		assertEquals("Bob Roe", ((FacebookInterface.UserInfo[]) Engine.await(3).arg(2))[0].m_Name);
		friends = "{\"friends\":[]}";
		// Filter 1 also reads the friends reply, and with no data array it fails with code 2.
		facebook.getFriends(1, 10, 4);
		assertEquals("callback 4 2 null", Engine.await(4).toString());
	}

	@Test
	public void profilePictureIsDownloadedFromTheGraphAddressAsRgba() throws Exception
	{
		AtomicReference<String> query = new AtomicReference<>();
		// Registered inside the test, so the handler can record the query the service sends.
		graph.createContext("/10/picture", exchange -> {
			query.set(exchange.getRequestURI().getQuery());
			BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
			image.setRGB(0, 0, 0xFFFF0000);
			image.setRGB(1, 0, 0xFF0000FF);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		facebook.getProfilePicture("10", 50, 40, 1);
		assertEquals(0, Engine.await(1).arg(1));
		// The width and height arguments, 50 and 40, become the query parameters.
		assertEquals("width=50&height=40", query.get());
		ByteBuffer picture = ByteBuffer.wrap((byte[]) Engine.await(1).arg(2));
		// After the two size shorts, 2 and 1: opaque red ARGB 0xFFFF0000 becomes RGBA 0xFF0000FF,
		// and opaque blue 0xFF0000FF becomes 0x0000FFFF, 12 bytes in all.
		assertEquals(List.of(2, 1, 0xFF0000FF, 0x0000FFFF), List.of((int) picture.getShort(), (int) picture.getShort(), picture.getInt(), picture.getInt()));
		assertFalse(picture.hasRemaining());
	}

	@Test
	public void postStatusGoesThroughTheShareScreen() throws Exception
	{
		facebook.postStatus("Title", "http://example.org/game", "Link", "Description", "http://example.org/p.png", 1);
		// Posting without a token fails with code 1.
		assertEquals("callback 1 1 null", Engine.await(1).toString());
		signedIn("valid");
		facebook.postStatus("Title", "http://example.org/game", "Link", "Description", "http://example.org/p.png", 2);
		Intent shown = screenAnswers("com.facebook.SHARE", Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
		// The title reaches the share screen as the title extra.
		assertEquals("Title", shown.getStringExtra("title"));
		facebook.postStatus("Title", "http://example.org/game", "Link", "Description", "http://example.org/p.png", 3);
		screenAnswers("com.facebook.SHARE", Activity.RESULT_CANCELED, null);
		facebook.postStatus("Title", "http://example.org/game", "Link", "Description", "http://example.org/p.png", 4);
		screenAnswers("com.facebook.SHARE", Activity.RESULT_OK, new Intent().putExtra("error", "failed"));
		// A post_id result gives 0, a cancel gives 3, and an error extra gives 2.
		assertEquals(List.of(0, 3, 2), List.of(Engine.await(2).arg(1), Engine.await(3).arg(1), Engine.await(4).arg(1)));
	}

	@Test
	public void gameRequestsAreSentOneAtATime() throws Exception
	{
		// Filter 0 with the comma-separated suggestions 11,12; the second request is made before
		// the first screen is answered.
		facebook.sendRequest("10", "Title", "Join me", "gift", 0, "11,12", 1);
		facebook.sendRequest("10", "Title", "Join me", "gift", 2, "", 2);
		Intent shown = screenAnswers("com.facebook.GAME_REQUEST", Activity.RESULT_OK, new Intent().putExtra("request_id", "r9"));
		// The suggestions string is split at commas into a list.
		assertEquals(List.of("11", "12"), shown.getStringArrayListExtra("suggestions"));
		// The data argument goes in the data extra, and the first argument goes in the to extra.
		assertEquals(List.of("gift", "10"), List.of(shown.getStringExtra("data"), shown.getStringExtra("to")));
		facebook.sendRequest("10", "Title", "Join me", "gift", 2, "", 3);
		// Filter 2 shows app users only.
		assertEquals("APP_USERS", screenAnswers("com.facebook.GAME_REQUEST", Activity.RESULT_CANCELED, null).getStringExtra("filters"));
		facebook.sendRequest("10", "Title", "Join me", "gift", 3, "", 4);
		// Filter 3 shows non-users only.
		assertEquals("APP_NON_USERS", screenAnswers("com.facebook.GAME_REQUEST", Activity.RESULT_OK, new Intent().putExtra("error", "x")).getStringExtra("filters"));
		// Id 2, made while id 1's screen was open, is refused with code 6 rather than queued; the
		// others give 0 for a request_id, 3 for a cancel and 2 for an error.
		assertEquals(List.of(0, 6, 3, 2), List.of(Engine.await(1).arg(1), Engine.await(2).arg(1), Engine.await(3).arg(1), Engine.await(4).arg(1)));
	}

	@Test
	public void requestsAreListedAndDeleted() throws Exception
	{
		signedIn("valid");
		facebook.getRequests(1);
		// Each request's from.id becomes the sender id, and its data is kept as given.
		FacebookInterface.RequestInfo request = ((FacebookInterface.RequestInfo[]) Engine.await(1).arg(2))[0];
		assertEquals("[r1, 11, Help me, gift]", List.of(request.m_Id, request.m_SenderId, request.m_Message, request.m_Data).toString());
		facebook.deleteRequest("r1", 2);
		facebook.deleteRequest("gone", 3);
		facebook.deleteRequest("bad", 4);
		// Deleting r1 succeeds with 0, Graph error 803 maps to 7, and error 100 maps to 2.
		assertEquals(List.of(0, 7, 2), List.of(Engine.await(2).arg(1), Engine.await(3).arg(1), Engine.await(4).arg(1)));
	}
}
