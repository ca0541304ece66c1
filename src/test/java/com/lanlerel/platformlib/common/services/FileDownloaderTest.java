/*
 * Robolectric tests for the file downloader service, run against a local HttpServer whose handlers
 * serve a fixed body, echo the request, fail, return a PNG or stall partway through the body.
 * Results are read from Engine callbacks: code 0 ends a download, 1 marks a failure, 2 a cancel,
 * and 3 carries a streamed chunk. The /slow handler blocks on the release latch and counts
 * arrivals in slowRequests. This lets tests hold downloads open to see how many run at once and
 * what a cancel does. stop opens the latch so that no handler is left waiting.
 */
package com.lanlerel.platformlib.common.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.lanlerel.bethesdaf2p.GameActivity;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.FileDownloaderInterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import host.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest
{
	private HttpServer server;
	private String base;
	/**
	 * Opened once, either by a test or by stop; every /slow handler waits on it for at most 10
	 * seconds before writing the rest.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Counts only /slow requests that reached the server, so a download still queued inside the
	 * service is not counted.
	 */
	private final AtomicInteger slowRequests = new AtomicInteger();
	private GameActivity activity;
	private FileDownloaderInterface downloader;

	/**
	 * Sends the status with the exact body length, writes the body and closes the exchange; a
	 * length of 0, as for /missing, makes HttpServer use chunked encoding for the empty body.
	 */
	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Before
	public void start() throws IOException
	{
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool runs each exchange on its own thread, so several /slow handlers can block
		// at once. With the default executor, the single server thread would be held by one
		// stalled handler and every later request would wait.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/body", exchange -> answer(exchange, 200, "hello world body".getBytes()));
		// Echoes the method, the Content-Type header and the body, so a test can see how a posted
		// body was sent.
		server.createContext("/echo", exchange -> answer(exchange, 200, (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
				+ " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes()));
		server.createContext("/headers", exchange -> answer(exchange, 200,
				(exchange.getRequestHeaders().getFirst("X-A") + " " + exchange.getRequestHeaders().getFirst("X-B")).getBytes()));
		server.createContext("/missing", exchange -> answer(exchange, 404, new byte[0]));
		server.createContext("/png", exchange -> {
			BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
			image.setRGB(0, 0, 0xFFFF0000);
			// Pixel 1 is fully transparent blue, so the test can show that the decoded picture
			// comes back opaque.
			image.setRGB(1, 0, 0x000000FF);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			answer(exchange, 200, png.toByteArray());
		});
		// First chunk at once, the rest when the test releases it.
		server.createContext("/slow", exchange -> {
			slowRequests.incrementAndGet();
			// Length 0 selects a chunked body, so the flushed first part reaches the client before
			// the handler starts to wait.
			exchange.sendResponseHeaders(200, 0);
			OutputStream body = exchange.getResponseBody();
			body.write("first".getBytes());
			body.flush();
			try
			{
				// Returns after 10 seconds even if the latch stays closed, and rest is written
				// either way.
				release.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
			}
			body.write("rest".getBytes());
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		// With invalid data disallowed, decoding non-image bytes fails instead of giving a
		// placeholder bitmap; the picture test relies on this for its text case.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		activity = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
		downloader = (FileDownloaderInterface) Java.getInterface("FileDownloaderInterface");
		// Cleared after the activity starts, so only calls made by the test are recorded.
		Engine.clear();
	}

	@After
	public void stop()
	{
		// Releasing the latch before stopping lets any parked /slow handler finish at once, rather
		// than holding its thread for up to 10 seconds.
		release.countDown();
		server.stop(0);
	}

	/** The last callback to the id, once one with a code other than a chunk has come. */
	private static Engine.Call finished(int id) throws InterruptedException
	{
		// Polls every 20 ms for up to 500 rounds, about 10 seconds; a last call with code 3 means
		// chunks are still arriving, so polling continues.
		for (int i = 0; i < 500; i++)
		{
			List<Engine.Call> calls = Engine.callbacks(id);
			if (!calls.isEmpty() && !calls.get(calls.size() - 1).arg(1).equals(3))
			{
				return calls.get(calls.size() - 1);
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no answer for " + id);
	}

	@Test
	public void fileDownloadWritesFromTheOffsetKeepingWhatStandsBefore() throws Exception
	{
		File file = new File(activity.getFilesDir(), "part.bin");
		Files.write(file.toPath(), "0123456789".getBytes());
		// Offset 4 keeps the first four bytes, 0123. The 16-byte body then covers positions 4 to
		// 19, overwriting the old tail 456789 and growing the file to 20 bytes.
		downloader.downloadToFile(base + "/body", file.getPath(), "", 4, 1);
		assertEquals("callback 1 0 null", finished(1).toString());
		assertEquals("0123hello world body", new String(Files.readAllBytes(file.toPath())));
		// The job no longer holds the file open.
		for (File open : new File("/proc/self/fd").listFiles())
		{
			// Entries in /proc/self/fd are links to files this process holds open; canonical paths
			// resolve the links, so none may match the downloaded file.
			assertFalse(open.getCanonicalPath().equals(file.getCanonicalPath()));
		}
	}

	@Test
	public void memoryDownloadsGetTheBodyAndPostANonEmptyBody() throws Exception
	{
		// The first call passes an empty body; the next two post a string and a byte array to
		// /echo, which reports both as POST with application/octet-stream.
		downloader.downloadToMemory(base + "/body", "", 1);
		downloader.downloadToMemory(base + "/echo", "abc", 2);
		downloader.downloadToMemoryByteArray(base + "/echo", new byte[] { 'x', 'y' }, 3);
		assertEquals("callback 1 0 hello world body", finished(1).toString());
		assertEquals("callback 2 0 POST application/octet-stream abc", finished(2).toString());
		assertEquals("callback 3 0 POST application/octet-stream xy", finished(3).toString());
	}

	@Test
	public void streamDownloadSendsTheHeadersAndEachChunk() throws Exception
	{
		// The header argument is a pipe-separated list of Name: value pairs. The handler answers
		// with both values, which arrive as one chunk with code 3 before the final code 0 with a
		// null payload.
		downloader.downloadToStream(base + "/headers", "X-A: 1|X-B: two", "", 1);
		finished(1);
		assertEquals("[callback 1 3 1 two, callback 1 0 null]", Engine.callbacks(1).toString());
	}

	@Test
	public void pictureBecomesSizeAndOpaqueRgbaAndNoImageFails() throws Exception
	{
		downloader.downloadPicture(base + "/png", 1);
		// The payload is big-endian: a short width, a short height, then four RGBA bytes per
		// pixel, so 2 × 1 pixels give 4 + 8 = 12 bytes.
		ByteBuffer picture = ByteBuffer.wrap((byte[]) finished(1).arg(2));
		assertEquals(2, picture.getShort());
		assertEquals(1, picture.getShort());
		// Opaque red, 0xFFFF0000 in ARGB, becomes the bytes FF 00 00 FF, which read as 0xFF0000FF.
		assertEquals(0xFF0000FF, picture.getInt());
		// Only the alpha byte of the transparent pixel is checked, and it comes back as 0xFF.
		assertEquals(0xFF, picture.getInt() & 0xFF);
		assertFalse(picture.hasRemaining());

		// Text bytes do not decode as an image, so the download fails with code 1.
		downloader.downloadPicture(base + "/body", 2);
		assertEquals("callback 2 1 null", finished(2).toString());
	}

	private void waitForSlowRequests(int count) throws InterruptedException
	{
		// Waits up to about 10 seconds for count arrivals, then 200 ms more, so that any request
		// beyond count has time to appear before the exact check.
		for (int i = 0; i < 500 && slowRequests.get() < count; i++)
		{
			Thread.sleep(20);
		}
		Thread.sleep(200);
		assertEquals(count, slowRequests.get());
	}

	@Test
	public void aFifthDownloadWaitsUntilOneFinishes() throws Exception
	{
		for (int id = 1; id <= 5; id++)
		{
			// Five downloads go to /slow, one more than the four expected to run at once.
			downloader.downloadToMemory(base + "/slow", "", id);
		}
		// Only four reach the server while the first four are held open, so the fifth stays queued
		// in the service.
		waitForSlowRequests(4);
		release.countDown();
		for (int id = 1; id <= 5; id++)
		{
			assertEquals("callback " + id + " 0 firstrest", finished(id).toString());
		}
		// The fifth request reached the server only after the latch opened and an earlier download
		// finished, which makes five in total.
		assertEquals(5, slowRequests.get());
	}

	@Test
	public void cancelEndsRunningAndQueuedDownloads() throws Exception
	{
		for (int id = 1; id <= 5; id++)
		{
			downloader.downloadToStream(base + "/slow", "", "", id);
		}
		waitForSlowRequests(4);
		// Id 5 is still queued, and cancelling it reports code 2 before the latch opens.
		downloader.cancelDownload(5);
		assertEquals("callback 5 2 null", finished(5).toString());
		// Id 1 is running and has already received its first chunk when it is cancelled, before
		// the rest is released; id 99 was never started.
		downloader.cancelDownload(1);
		downloader.cancelDownload(99);
		release.countDown();
		// Id 1 keeps its chunk callback first, then ends with cancel code 2 instead of 0.
		assertEquals("[callback 1 3 first, callback 1 2 null]", List.of(Engine.callbacks(1).get(0), finished(1)).toString());
		// A stream download finishes with a null payload, because its data already went out as
		// chunks.
		assertEquals("callback 2 0 null", finished(2).toString());
		// Cancelling an unknown id produces no callback.
		assertTrue(Engine.callbacks(99).isEmpty());
	}

	@Test
	public void httpErrorsAndUnreachableServersFail() throws Exception
	{
		downloader.downloadToMemory(base + "/missing", "", 1);
		// Port 1 is expected to refuse the connection, which gives code 1, the same as an HTTP
		// error.
		downloader.downloadToFile("http://127.0.0.1:1/x", new File(activity.getFilesDir(), "x").getPath(), "", 0, 2);
		// A 404 is reported as code 1, with the status in the message.
		assertEquals("callback 1 1 Http response code: 404", finished(1).toString());
		assertEquals(1, finished(2).arg(1));
	}

	@Test
	public void backgroundDownloadsAreEnqueuedQueriedAndCancelled() throws Exception
	{
		File old = new File(activity.getFilesDir(), "big.obb");
		Files.write(old.toPath(), "old".getBytes());
		String[] urls = { base + "/a", base + "/b", base + "/c", base + "/d" };
		for (String url : urls)
		{
			// All four downloads share one destination, and enqueuing deletes the file already
			// there.
			downloader.backgroundDownloadToFile(url, old.getPath());
		}
		assertFalse(old.exists());
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Checks that the first request targets the destination given as a file URI path.
		assertEquals(Uri.fromFile(old).getPath(), shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath());
		// Each request gets a different DownloadManager status, so the test can see how the query
		// maps them.
		int[] statuses = { DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_FAILED };
		for (int i = 0; i < 4; i++)
		{
			shadowOf(shadowOf(manager).getRequest(i)).setStatus(statuses[i]);
		}

		downloader.backgroundDownloadQuery(1);
		Object[] infos = (Object[]) Engine.callbacks(1).get(0).arg(2);
		// RUNNING, SUCCESSFUL, PAUSED and FAILED map to 0, 1, 2 and 4, and the infos come back in
		// enqueue order.
		int[] expected = { 0, 1, 2, 4 };
		for (int i = 0; i < 4; i++)
		{
			FileDownloaderService.DownloadInfo info = (FileDownloaderService.DownloadInfo) infos[i];
			assertEquals(urls[i], info.m_Uri);
			assertEquals(expected[i], info.m_Status);
		}
		// The successful entry carries the local destination path.
		assertEquals(old.getPath(), ((FileDownloaderService.DownloadInfo) infos[1]).m_DownloadPath);

		// The failed one is gone; cancelling removes another.
		downloader.backgroundDownloadCancel(((FileDownloaderService.DownloadInfo) infos[0]).m_Id);
		// The second query lists only the successful and paused downloads, still in their original
		// order.
		downloader.backgroundDownloadQuery(2);
		assertArrayEquals(new String[] { urls[1], urls[2] }, java.util.Arrays.stream((Object[]) Engine.callbacks(2).get(0).arg(2))
				.map(info -> ((FileDownloaderService.DownloadInfo) info).m_Uri).toArray());
	}
}
