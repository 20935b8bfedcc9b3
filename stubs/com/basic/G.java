/*
 * Stand-in for the device SDK's byte helpers (com.basic.G): zero-terminated texts in byte buffers, and
 * the one byte layout of the SDK's structs (com.lib.sdk.struct.*, com.lib.Mps.SMCInitInfo).
 *
 * The layout: a struct's wire fields are its instance fields named "st_..." (those of its super
 * classes first), ordered by the number after "st_" (st_0_, st_1_, ... st_14_; a field with no number
 * keeps its place after the numbered ones). Numbers are little-endian: byte and boolean 1 byte,
 * short and char 2, int and float 4, long and double 8. A byte[] or any other array takes its
 * length's worth of elements as the struct was made (new byte[64] is 64 bytes); an array of arrays
 * or of structs is its elements one after another; a struct field is the nested struct in place.
 * Other fields (isOnline, a channel-name object kept beside the struct, ...) are not on the wire.
 */
package com.basic;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class G {

	// ---------------------------------------------------------------- texts

	/** The text in a zero-terminated byte buffer (UTF-8). */
	public static String ToString(byte[] data) {
		return ToString(data, "UTF-8");
	}

	/** The text in a zero-terminated byte buffer, in the given character set. */
	public static String ToString(byte[] data, String charset) {
		if (data == null) {
			return "";
		}
		int n = 0;
		while (n < data.length && data[n] != 0) {
			++n;
		}
		Charset cs;
		try {
			cs = Charset.forName(charset);
		} catch (RuntimeException e) {
			cs = StandardCharsets.UTF_8;
		}
		return new String(data, 0, n, cs);
	}

	/** The JSON text of a reply: the zero-terminated text, without surrounding blanks. */
	public static String ToStringJson(byte[] data) {
		return ToString(data).trim();
	}

	/** The text of a buffer made safe to show as HTML (&lt; &gt; &amp; and quotes escaped). */
	public static String ToStringByHtml(byte[] data) {
		String s = ToString(data);
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '&':
				b.append("&amp;");
				break;
			case '"':
				b.append("&quot;");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Puts text into a fixed buffer as UTF-8, cut to leave room for the closing zero; the rest of the
	 * buffer is zeroed. Returns the number of text bytes written.
	 */
	public static int SetValue(byte[] buffer, String value) {
		return SetValue(buffer, value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
	}

	/** Copies bytes into a fixed buffer, zero-terminated and zero-filled; returns the bytes copied. */
	public static int SetValue(byte[] buffer, byte[] value) {
		if (buffer == null) {
			return 0;
		}
		int n = value == null ? 0 : Math.min(value.length, buffer.length - 1);
		if (n < 0) {
			n = 0;
		}
		if (n > 0) {
			System.arraycopy(value, 0, buffer, 0, n);
		}
		for (int i = n; i < buffer.length; i++) {
			buffer[i] = 0;
		}
		return n;
	}

	/** The number a hexadecimal text holds ("0x" prefix allowed); 0 for an empty or bad text. */
	public static int getIntFromHex(String hex) {
		if (hex == null) {
			return 0;
		}
		String s = hex.trim();
		if (s.startsWith("0x") || s.startsWith("0X")) {
			s = s.substring(2);
		}
		if (s.isEmpty()) {
			return 0;
		}
		try {
			return (int) Long.parseLong(s, 16);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The number a hexadecimal text holds, as the SDK's sizes come ("0x1F40"); 0 for an empty or bad text. */
	public static int string16ToInt(String hex) {
		return getIntFromHex(hex);
	}

	// ---------------------------------------------------------------- struct layout

	private static final Pattern ST_NUMBER = Pattern.compile("^st_(\\d+)_");
	private static final Map<Class<?>, List<Field>> sLayouts = new ConcurrentHashMap<Class<?>, List<Field>>();

	/** The wire fields of a struct class, in layout order. */
	static List<Field> layout(Class<?> cls) {
		List<Field> fields = sLayouts.get(cls);
		if (fields != null) {
			return fields;
		}
		fields = new ArrayList<Field>();
		if (cls.getSuperclass() != null && cls.getSuperclass() != Object.class) {
			fields.addAll(layout(cls.getSuperclass()));
		}
		List<Field> own = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			int mod = f.getModifiers();
			if (Modifier.isStatic(mod) || !f.getName().startsWith("st_")) {
				continue;
			}
			f.setAccessible(true);
			own.add(f);
		}
		Collections.sort(own, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return Integer.compare(number(a), number(b));
			}
		});
		fields.addAll(own);
		sLayouts.put(cls, fields);
		return fields;
	}

	private static int number(Field f) {
		Matcher m = ST_NUMBER.matcher(f.getName());
		return m.find() ? Integer.parseInt(m.group(1)) : Integer.MAX_VALUE;
	}

	/** The number of bytes the struct (or array of structs) takes in the layout. */
	public static int Sizeof(Object obj) {
		if (obj == null) {
			return 0;
		}
		Class<?> c = obj.getClass();
		if (c.isArray()) {
			int n = 0;
			int len = Array.getLength(obj);
			for (int i = 0; i < len; i++) {
				n += sizeOfValue(c.getComponentType(), Array.get(obj, i));
			}
			return n;
		}
		int n = 0;
		try {
			for (Field f : layout(c)) {
				n += sizeOfValue(f.getType(), f.get(obj));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return n;
	}

	private static int sizeOfValue(Class<?> type, Object value) {
		if (type.isPrimitive()) {
			return primitiveSize(type);
		}
		if (value == null) {
			value = newInstance(type);
		}
		return value == null ? 0 : Sizeof(value);
	}

	private static int primitiveSize(Class<?> t) {
		if (t == byte.class || t == boolean.class) {
			return 1;
		}
		if (t == short.class || t == char.class) {
			return 2;
		}
		if (t == int.class || t == float.class) {
			return 4;
		}
		return 8;
	}

	private static Object newInstance(Class<?> type) {
		if (type.isArray()) {
			return null;
		}
		try {
			java.lang.reflect.Constructor<?> k = type.getDeclaredConstructor();
			k.setAccessible(true);
			return k.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no layout for " + type, e);
		}
	}

	/** The bytes of a struct, or of an array of structs one after another, in the layout. */
	public static byte[] ObjToBytes(Object obj) {
		ByteBuffer buf = ByteBuffer.allocate(Sizeof(obj)).order(ByteOrder.LITTLE_ENDIAN);
		write(buf, obj);
		return buf.array();
	}

	private static void write(ByteBuffer buf, Object obj) {
		if (obj == null) {
			return;
		}
		Class<?> c = obj.getClass();
		if (c.isArray()) {
			int len = Array.getLength(obj);
			for (int i = 0; i < len; i++) {
				writeValue(buf, c.getComponentType(), Array.get(obj, i));
			}
			return;
		}
		try {
			for (Field f : layout(c)) {
				writeValue(buf, f.getType(), f.get(obj));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void writeValue(ByteBuffer buf, Class<?> t, Object v) {
		if (t == byte.class) {
			buf.put((Byte) v);
		} else if (t == boolean.class) {
			buf.put((byte) (((Boolean) v) ? 1 : 0));
		} else if (t == short.class) {
			buf.putShort((Short) v);
		} else if (t == char.class) {
			buf.putChar((Character) v);
		} else if (t == int.class) {
			buf.putInt((Integer) v);
		} else if (t == float.class) {
			buf.putFloat((Float) v);
		} else if (t == long.class) {
			buf.putLong((Long) v);
		} else if (t == double.class) {
			buf.putDouble((Double) v);
		} else if (t == byte[].class) {
			if (v != null) {
				buf.put((byte[]) v);
			}
		} else {
			write(buf, v == null ? newInstance(t) : v);
		}
	}

	/** Fills a struct (or each struct of an array) from the bytes; returns the number of bytes read. */
	public static int BytesToObj(Object obj, byte[] data) {
		return BytesToObj(obj, data, 0);
	}

	/** As BytesToObj(obj, data), reading from offset; fields past the end of the data are left as they were. */
	public static int BytesToObj(Object obj, byte[] data, int offset) {
		if (obj == null || data == null || offset < 0 || offset >= data.length) {
			return 0;
		}
		ByteBuffer buf = ByteBuffer.wrap(data, offset, data.length - offset).order(ByteOrder.LITTLE_ENDIAN);
		read(buf, obj);
		return buf.position() - offset;
	}

	private static void read(ByteBuffer buf, Object obj) {
		Class<?> c = obj.getClass();
		try {
			if (c.isArray()) {
				Class<?> t = c.getComponentType();
				int len = Array.getLength(obj);
				if (t == byte.class) {
					byte[] b = (byte[]) obj;
					int n = Math.min(b.length, buf.remaining());
					buf.get(b, 0, n);
					return;
				}
				for (int i = 0; i < len && buf.hasRemaining(); i++) {
					if (t.isPrimitive()) {
						if (buf.remaining() < primitiveSize(t)) {
							return;
						}
						Array.set(obj, i, readPrimitive(buf, t));
					} else {
						Object e = Array.get(obj, i);
						if (e == null) {
							e = newInstance(t);
							if (e == null) {
								return;
							}
							Array.set(obj, i, e);
						}
						read(buf, e);
					}
				}
				return;
			}
			for (Field f : layout(c)) {
				if (!buf.hasRemaining()) {
					return;
				}
				Class<?> t = f.getType();
				if (t.isPrimitive()) {
					if (buf.remaining() < primitiveSize(t)) {
						return;
					}
					f.set(obj, readPrimitive(buf, t));
				} else {
					Object v = f.get(obj);
					if (v == null) {
						v = newInstance(t);
						if (v == null) {
							continue;
						}
						f.set(obj, v);
					}
					read(buf, v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object readPrimitive(ByteBuffer buf, Class<?> t) {
		if (t == byte.class) {
			return buf.get();
		}
		if (t == boolean.class) {
			return buf.get() != 0;
		}
		if (t == short.class) {
			return buf.getShort();
		}
		if (t == char.class) {
			return buf.getChar();
		}
		if (t == int.class) {
			return buf.getInt();
		}
		if (t == float.class) {
			return buf.getFloat();
		}
		if (t == long.class) {
			return buf.getLong();
		}
		return buf.getDouble();
	}
}
