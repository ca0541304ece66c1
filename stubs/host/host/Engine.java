// Stand-in for the native engine (libjnilib): keeps a record of every call the Java layer makes
// into it, for tests to read and, in the console, to print.
package host;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class Engine
{
	/** One call into the engine: its name and arguments. */
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		public Object arg(int i)
		{
			return args[i];
		}

		@Override
		public String toString()
		{
			StringBuilder text = new StringBuilder(name);
			for (Object arg : args)
			{
				text.append(' ').append(show(arg));
			}
			return text.toString();
		}
	}

	private static final List<Call> s_Calls = new ArrayList<>();

	/** Set by the console: every call is printed as it comes. */
	public static volatile boolean echo;

	private Engine()
	{
	}

	public static void record(String name, Object... args)
	{
		Call call = new Call(name, args);
		synchronized (s_Calls)
		{
			s_Calls.add(call);
		}
		if (echo)
		{
			System.out.println(call);
		}
	}

	public static List<Call> calls()
	{
		synchronized (s_Calls)
		{
			return new ArrayList<>(s_Calls);
		}
	}

	/** The calls of one name, oldest first. */
	public static List<Call> calls(String name)
	{
		List<Call> found = new ArrayList<>();
		for (Call call : calls())
		{
			if (call.name.equals(name))
			{
				found.add(call);
			}
		}
		return found;
	}

	/** The callbacks sent to one callback id, oldest first. */
	public static List<Call> callbacks(int id)
	{
		List<Call> found = new ArrayList<>();
		for (Call call : calls("callback"))
		{
			if (call.args[0].equals(id))
			{
				found.add(call);
			}
		}
		return found;
	}

	/** The callbacks to the id once there are count of them, or after 5 s; the main looper runs meanwhile. */
	public static List<Call> await(int id, int count) throws InterruptedException
	{
		for (int i = 0; i < 250 && callbacks(id).size() < count; i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return callbacks(id);
	}

	/** The first callback to the id, once it has come. */
	public static Call await(int id) throws InterruptedException
	{
		List<Call> calls = await(id, 1);
		if (calls.isEmpty())
		{
			throw new AssertionError("no callback to " + id);
		}
		return calls.get(0);
	}

	public static void clear()
	{
		synchronized (s_Calls)
		{
			s_Calls.clear();
		}
	}

	/** A value as a reader wants it: text, numbers, bytes as text or a length, arrays, fields. */
	public static String show(Object value)
	{
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean)
		{
			return String.valueOf(value);
		}
		if (value instanceof byte[])
		{
			byte[] bytes = (byte[]) value;
			try
			{
				String text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
				if (text.chars().allMatch(c -> c >= 0x20 || c == '\n' || c == '\r' || c == '\t'))
				{
					return text;
				}
			}
			catch (CharacterCodingException e)
			{
			}
			return "<" + bytes.length + " bytes>";
		}
		if (value.getClass().isArray())
		{
			List<String> items = new ArrayList<>();
			for (int i = 0; i < Array.getLength(value); i++)
			{
				items.add(show(Array.get(value, i)));
			}
			return items.toString();
		}
		List<String> fields = new ArrayList<>();
		for (Field field : value.getClass().getFields())
		{
			// Android's own classes are shown by their text, not by the fields Robolectric adds.
			if (!Modifier.isStatic(field.getModifiers()) && !field.getName().startsWith("__") && !field.getDeclaringClass().getName().startsWith("android."))
			{
				try
				{
					field.setAccessible(true);
					fields.add(field.getName() + "=" + show(field.get(value)));
				}
				catch (ReflectiveOperationException | RuntimeException e)
				{
				}
			}
		}
		return fields.isEmpty() ? String.valueOf(value) : value.getClass().getSimpleName() + fields;
	}
}
