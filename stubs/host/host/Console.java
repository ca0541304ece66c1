// The host's console launcher: starts GameActivity under Robolectric (Android's stand-in host) and
// plays the engine, reading one engine call a line from standard input:
//   <InterfaceName> <method> <arg> ...
// It prints "-> <return value>" and every callback and engine call as it comes.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.lanlerel.bethesdaf2p.GameActivity;
import com.lanlerel.platformlib.common.jni.Java;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Console
{
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(Session.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		// Robolectric leaves a non-daemon thread behind.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session
	{
		@Test
		public void run() throws Exception
		{
			// -Daccount=<name> puts one Google account on the device.
			String account = System.getProperty("account", "");
			if (!account.isEmpty())
			{
				shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
			}
			// As on a device, data that is no image decodes to nothing.
			ShadowBitmapFactory.setAllowInvalidImageData(false);
			// The store's services, with a small catalogue; nothing is owned.
			BillingService.bind(RuntimeEnvironment.getApplication())
					.addProduct("gems_small", "inapp", "$1.99", 1990000, "USD", "Small gems", "A small bag of gems")
					.addProduct("vip_month", "subs", "4,99 €", 4990000, "EUR", "VIP", "A month of VIP");
			LicensingServer.bind(RuntimeEnvironment.getApplication());
			Engine.echo = true;
			Set<Thread> initial = Thread.getAllStackTraces().keySet();
			Robolectric.buildActivity(GameActivity.class).create().start().resume();
			settle(10000, initial);

			BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = input.readLine()) != null)
			{
				List<String> tokens = tokens(line);
				if (tokens.size() < 2)
				{
					continue;
				}
				Set<Thread> before = Thread.getAllStackTraces().keySet();
				try
				{
					System.out.println("-> " + Engine.show(call(tokens)));
				}
				catch (InvocationTargetException e)
				{
					System.out.println("!! " + e.getCause());
				}
				catch (Exception e)
				{
					System.out.println("!! " + e.getMessage());
				}
				settle(10000, before);
			}
			// End of input: a last wait for outstanding callbacks.
			sleep(500);
			settle(2000, initial);
		}
	}

	private static List<String> tokens(String line)
	{
		List<String> tokens = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find())
		{
			tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return tokens;
	}

	/** Calls the method of the named interface's service, chosen by name and argument count. */
	static Object call(List<String> tokens) throws Exception
	{
		Object service = Java.getInterface(tokens.get(0));
		if (service == null)
		{
			throw new IllegalArgumentException("no service for " + tokens.get(0));
		}
		List<String> args = tokens.subList(2, tokens.size());
		for (Method method : service.getClass().getMethods())
		{
			if (method.getName().equals(tokens.get(1)) && method.getParameterCount() == args.size())
			{
				Class<?>[] types = method.getParameterTypes();
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++)
				{
					values[i] = convert(args.get(i), types[i]);
				}
				return method.invoke(service, values);
			}
		}
		throw new IllegalArgumentException("no method " + tokens.get(1) + " with " + args.size() + " arguments");
	}

	private static Object convert(String text, Class<?> type)
	{
		if (text.equals("null"))
		{
			return null;
		}
		if (type == int.class)
		{
			return Integer.parseInt(text);
		}
		if (type == long.class)
		{
			return Long.parseLong(text);
		}
		if (type == float.class)
		{
			return Float.parseFloat(text);
		}
		if (type == boolean.class)
		{
			return Boolean.parseBoolean(text);
		}
		if (type == byte[].class)
		{
			return text.getBytes();
		}
		return text;
	}

	/** Runs the main looper until the threads started since before are idle or done, or the time is up. */
	private static void settle(long waitMillis, Set<Thread> before)
	{
		long end = System.currentTimeMillis() + waitMillis;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			Set<Thread> busy = new HashSet<>(Thread.getAllStackTraces().keySet());
			busy.removeAll(before);
			busy.removeIf(t -> t.getState() == Thread.State.WAITING || t.getState() == Thread.State.TIMED_WAITING);
			if (busy.isEmpty() || System.currentTimeMillis() >= end)
			{
				break;
			}
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs each service the app started, as Android would; a bind by action names no class. */
	private static void runStartedServices()
	{
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
		{
			if (intent.getComponent() != null)
			{
				try
				{
					Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
				}
				catch (ClassNotFoundException e)
				{
					System.out.println("!! no service " + intent.getComponent());
				}
			}
		}
	}

	private static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
