/*
 * Part of the content server in stubs/server: a small working replacement for the app's
 * content servers, which can't be had here. This class makes the files the server hands out:
 * short silent ring files of an exact length (WAV, MP3), plain placeholder pictures (PNG) and
 * the update's apk bytes.
 */
package stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

class Files {

	/**
	 * A silent ring of exactly size bytes in the format named by ext ("wav", else MP3).
	 */
	static byte[] ring(String ext, int size, String title) {
		if ("wav".equalsIgnoreCase(ext)) {
			return wav(size);
		}
		return mp3(size, title);
	}

	/**
	 * RIFF/WAVE, PCM 16 bit mono 8000 Hz, all samples 0 (silence). An odd data length ends with
	 * the RIFF pad byte, which the data chunk's size leaves out.
	 */
	static byte[] wav(int size) {
		size = Math.max(size, 44);
		byte[] b = new byte[size];
		int data = size - 44;
		if (data % 2 != 0) {
			data--;
		}
		put(b, 0, "RIFF");
		le32(b, 4, size - 8);
		put(b, 8, "WAVE");
		put(b, 12, "fmt ");
		le32(b, 16, 16);
		le16(b, 20, 1);			// PCM
		le16(b, 22, 1);			// mono
		le32(b, 24, 8000);		// sample rate
		le32(b, 28, 8000 * 2);	// byte rate
		le16(b, 32, 2);			// block align
		le16(b, 34, 16);		// bits per sample
		put(b, 36, "data");
		le32(b, 40, data);
		return b;
	}

	/** MPEG-1 Layer III, 32 kbit/s, 44100 Hz, mono, no CRC, no padding: 104 bytes a frame. */
	static final int MP3_FRAME = 104;

	/**
	 * An ID3v2.3 tag (the title, then zero padding so the length comes out exact) followed by
	 * silent MPEG frames: a frame header, then zero side information and zero main data (no
	 * bits, gain 0), which decodes to silence.
	 */
	static byte[] mp3(int size, String title) {
		byte[] tit2 = id3Title(title == null ? "" : title);
		int minTag = 10 + tit2.length;
		if (size < minTag + MP3_FRAME) {
			tit2 = new byte[0];
			minTag = 10;
		}
		int frames = Math.max(0, (size - minTag) / MP3_FRAME);
		int tagLen = Math.max(size - frames * MP3_FRAME, 10);
		byte[] b = new byte[tagLen + frames * MP3_FRAME];
		put(b, 0, "ID3");
		b[3] = 3;	// version 2.3.0
		int body = tagLen - 10;
		b[6] = (byte) ((body >> 21) & 0x7f);	// synchsafe size
		b[7] = (byte) ((body >> 14) & 0x7f);
		b[8] = (byte) ((body >> 7) & 0x7f);
		b[9] = (byte) (body & 0x7f);
		System.arraycopy(tit2, 0, b, 10, tit2.length);
		for (int i = 0; i < frames; i++) {
			int o = tagLen + i * MP3_FRAME;
			b[o] = (byte) 0xFF;
			b[o + 1] = (byte) 0xFB;	// MPEG-1, Layer III, no CRC
			b[o + 2] = (byte) 0x10;	// 32 kbit/s, 44100 Hz, no padding
			b[o + 3] = (byte) 0xC4;	// mono, original
		}
		return b;
	}

	/** A TIT2 frame, text in UTF-16 with a byte order mark. */
	private static byte[] id3Title(String title) {
		byte[] text = title.getBytes(StandardCharsets.UTF_16LE);
		int len = 1 + 2 + text.length;
		byte[] f = new byte[10 + len];
		put(f, 0, "TIT2");
		f[4] = (byte) (len >> 24);
		f[5] = (byte) (len >> 16);
		f[6] = (byte) (len >> 8);
		f[7] = (byte) len;
		f[10] = 1;				// UTF-16
		f[11] = (byte) 0xFF;	// BOM, little endian
		f[12] = (byte) 0xFE;
		System.arraycopy(text, 0, f, 13, text.length);
		return f;
	}

	private static final Color[] COLOURS = {
		new Color(0xE5, 0x73, 0x73), new Color(0x64, 0xB5, 0xF6), new Color(0x81, 0xC7, 0x84),
		new Color(0xFF, 0xB7, 0x4D), new Color(0xBA, 0x68, 0xC8), new Color(0x4D, 0xB6, 0xAC)
	};

	/** A plain 240x150 PNG in one colour, picked by n. */
	static byte[] png(int n) throws IOException {
		BufferedImage img = new BufferedImage(240, 150, BufferedImage.TYPE_INT_RGB);
		int rgb = COLOURS[Math.floorMod(n - 1, COLOURS.length)].getRGB();
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The update's apk: any bytes of the given length. */
	static byte[] apk(int size) {
		byte[] b = new byte[Math.max(size, 0)];
		byte[] text = "solrano.ring update stand-in\n".getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < b.length; i++) {
			b[i] = text[i % text.length];
		}
		return b;
	}

	private static void put(byte[] b, int o, String ascii) {
		byte[] s = ascii.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(s, 0, b, o, s.length);
	}

	private static void le16(byte[] b, int o, int v) {
		b[o] = (byte) v;
		b[o + 1] = (byte) (v >> 8);
	}

	private static void le32(byte[] b, int o, int v) {
		le16(b, o, v);
		le16(b, o + 2, v >> 16);
	}
}
