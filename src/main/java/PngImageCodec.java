/*
 * Builds PNG images at run time from a compact resource holding a stored-deflate IDAT chunk. It
 * joins that chunk with a 780-byte PLTE chunk, a fixed 268-byte chunk and a generated IHDR and
 * IEND. loadImageData reads the resource and sets the static imageWidth and imageHeight, and can
 * flip, turn or enlarge the pixels. createImage then wraps the result in a PNG and decodes it.
 * Every pixel edit rewrites the Adler-32 and chunk CRC through appendChecksum. Size, crcTable and
 * extraChunk are static, so each load must reach createImage before the next load, and the
 * constructor must run before any checksum is taken.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class PngImageCodec {

	public static final byte[] pngSignature = {
		(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47,
		(byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A
	};

	// Zero-length IEND chunk with its precomputed CRC
	public static final byte[] iendChunk = new byte[12];
	static { iendChunk[4] = 0x49; iendChunk[5] = 0x45; iendChunk[6] = 0x4E; iendChunk[7] = 0x44; iendChunk[8] = (byte) 0xAE; iendChunk[9] = 0x42; iendChunk[10] = 0x60; iendChunk[11] = (byte) 0x82; }

	// Complete PLTE chunk: length, type, 256 RGB entries and CRC
	public byte[] paletteData = new byte[780];

	/**
	 * Replaces the stored palette chunk; source needs at least 780 bytes laid out like
	 * paletteData, and its CRC bytes do not matter because createImage recomputes them.
	 */
	public final void setPalette(byte[] source) {
		System.arraycopy(source, 0, paletteData, 0, 780);
	}

	/**
	 * Chunk placed between PLTE and IDAT by createImage exactly as given, CRC included; static, so
	 * each construction replaces it for every instance.
	 */
	public static byte[] extraChunk;
	/**
	 * Lookup table for updateCrc; null until the constructor runs.
	 */
	public static int[] crcTable;
	/**
	 * Size in pixels of the image being processed: loadImageData sets them, transformPixels and
	 * scalePixels change them, and createIhdrChunk, appendChecksum and createImage read them.
	 */
	public static int imageWidth, imageHeight;

	public PngImageCodec(byte[] paletteSource, byte[] extraChunkSource, byte[] crcTableSource) {
		System.arraycopy(paletteSource, 0, paletteData, 0, 780);
		extraChunk = new byte[268];
		System.arraycopy(extraChunkSource, 0, extraChunk, 0, 268);
		crcTable = new int[256];
		// Table entries are stored little-endian, four bytes each
		for (int i = 0; i < 256; i++) {
			// For example bytes 01 02 03 04 at i*4 give 0x04030201; each & 255 stops a negative
			// byte from sign-extending over the higher bytes.
			crcTable[i] = ((crcTableSource[i * 4 + 3] & 255) << 24) | ((crcTableSource[i * 4 + 2] & 255) << 16) | ((crcTableSource[i * 4 + 1] & 255) << 8) | (crcTableSource[i * 4] & 255);
		}
	}

	/**
	 * Table-driven CRC step, least significant bit first, over length bytes from offset; the
	 * running value can be chained across calls, as computeCrc does with the PNG start value.
	 */
	public static final int updateCrc(int crc, byte[] data, int offset, int length) {
		int c = crc;
		for (int i = 0; i < length; i++)
			c = crcTable[(c ^ data[offset + i]) & 255] ^ (c >>> 8);
		return c;
	}

	/**
	 * Starts from all ones and inverts the result, as the PNG chunk CRC requires; callers pass the
	 * span from the chunk type to the end of its data.
	 */
	public static final int computeCrc(byte[] data, int offset, int length) {
		return updateCrc(0xFFFFFFFF, data, offset, length) ^ 0xFFFFFFFF;
	}

	// Adler-32, reducing modulo 65521 after blocks of at most 5552 bytes
	public static final long updateAdler(long init, byte[] data, int offset, int length) {
		// The low 16 bits of init hold sum a and the next 16 hold sum b, so the start value 1
		// gives a=1, b=0.
		long a = init & 65535;
		long b = (init >> 16) & 65535;
		int pos = offset;
		int i;
		int remaining = length;
		while (remaining > 0) {
			// 5552 is the longest block after which b still fits in 32 bits before the modulo; a
			// 6000-byte input runs as 5552 then 448.
			i = remaining < 5552 ? remaining : 5552;
			remaining -= i;
			// Unrolled 16 bytes per pass; the do-while below takes the 0 to 15 bytes left in the
			// block.
			while (i >= 16) {
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				a += data[pos++] & 255;
				b += a;
				i -= 16;
			}
			if (i != 0)
				do {
					a += data[pos++] & 255;
					b += a;
				} while (--i != 0);
			a %= 65521;
			b %= 65521;
		}

		// Packs b above a as in the zlib trailer; with length 0 the init value comes back masked
		// to 32 bits.
		return (b << 16) | a;
	}

	/**
	 * percent 100 keeps each entry unchanged and 0 replaces it with (Vr,Vg,Vb). For example,
	 * Cr=200, Vr=0, percent=50 gives 100. Only the 8-byte length and type header is copied and the
	 * entries are rebuilt; the CRC is left 0, since createImage computes it.
	 */
	public final byte[] tintPalette(byte[] source, int Vr, int Vg, int Vb, int percent) {
		byte[] result = new byte[780];
		System.arraycopy(source, 0, result, 0, 8);
		for (int i = 0; i < 256; i++) {
			int Cr = source[8 + i * 3] & 255;
			int Cg = source[8 + i * 3 + 1] & 255;
			int Cb = source[8 + i * 3 + 2] & 255;
			// With percent from 0 to 100 each result is a weighted average of two values in 0..255
			// and fits a byte; other percents can leave that range and wrap in the cast.
			result[8 + i * 3] = (byte) ((Cr * percent + Vr * (100 - percent)) / 100);
			result[8 + i * 3 + 1] = (byte) ((Cg * percent + Vg * (100 - percent)) / 100);
			result[8 + i * 3 + 2] = (byte) ((Cb * percent + Vb * (100 - percent)) / 100);
		}
		return result;
	}

	/**
	 * Overwrites entry destIndex with entry srcIndex in place; indices are entry numbers 0 to 255,
	 * 3 bytes each after the 8-byte header, and the chunk CRC is left as it was.
	 */
	public final void copyPaletteEntry(byte[] target, int destIndex, int srcIndex) {
		target[8 + destIndex * 3] = target[8 + srcIndex * 3];
		target[8 + destIndex * 3 + 1] = target[8 + srcIndex * 3 + 1];
		target[8 + destIndex * 3 + 2] = target[8 + srcIndex * 3 + 2];
	}

	// Writes the Adler-32 of the pixel data into the IDAT chunk and returns the chunk's CRC bytes
	public final byte[] appendChecksum(byte[] buffer) {
		// Returns zero bytes when checksums are skipped, as callers pass the result straight to
		// arraycopy.
		if (GameScreen.skipChecksum()) return new byte[4];
		byte[] checksumTemp = null;
		// The Adler-32 covers only the stream after the 7 header bytes, each row's filter byte
		// plus its pixels: (imageWidth+1)*imageHeight bytes, 10 for a 4x2 image. The static size
		// must already be the output size.
		int adler = (int) updateAdler(1, buffer, 15, (imageWidth + 1) * imageHeight);
		checksumTemp = intToBytes(adler);
		System.arraycopy(checksumTemp, 0, buffer, 15 + (imageWidth + 1) * imageHeight, 4);
		// The CRC spans the chunk type through the Adler trailer: 4 type + 7 header + data + 4
		// Adler = data + 15 bytes.
		int crc = computeCrc(buffer, 4, (imageWidth + 1) * imageHeight + 15);
		return intToBytes(crc);
	}

	/**
	 * With W and H the source size, mode 4 sets out(r,c) to source(c, W-1-r), a counterclockwise
	 * turn; mode 5 to source(H-1-r, W-1-c), a half turn; mode 6 to source(H-1-c, r), a clockwise
	 * turn. Other modes return null.
	 */
	public final byte[] transformPixels(byte[] source, int mode) {
		byte[] outBuffer = null;
		int invertedY = 0;
		// After the swap imageWidth and imageHeight describe the output, so the loops read source
		// rows with stride imageHeight+1, the old width plus its filter byte.
		if (mode != 5) {
			int temp = imageWidth;
			imageWidth = imageHeight;
			imageHeight = temp;
		}
		outBuffer = new byte[15 + (imageWidth + 1) * imageHeight + 8];
		System.arraycopy(source, 0, outBuffer, 0, 15);
		// A quarter turn changes the row length, so the chunk length and the stored block's LEN
		// and NLEN are written for the new size.
		int dataLength = (imageWidth + 1) * imageHeight;
		// Chunk length is data plus 7 header bytes plus 4 Adler bytes, hence +11; LEN and NLEN are
		// little-endian, NLEN being LEN's one's complement.
		System.arraycopy(intToBytes(dataLength + 11), 0, outBuffer, 0, 4);
		outBuffer[11] = (byte) (dataLength & 255);
		outBuffer[12] = (byte) ((dataLength & 65280) >> 8);
		outBuffer[13] = (byte) (~dataLength & 255);
		outBuffer[14] = (byte) ((~dataLength & 65280) >> 8);
		if (mode == 4) {
			for (int row = 0; row < imageHeight; row++) {
				// Filter byte 0 (None) starts every output row.
				outBuffer[15 + row * (imageWidth + 1)] = 0;
				for (int col = 0; col < imageWidth; col++) {
					outBuffer[15 + row * (imageWidth + 1) + col + 1] = source[15 +
						col * (imageHeight + 1) +
						imageHeight - row];
				}
			}
		} else if (mode == 5) {
			for (int row = 0; row < imageHeight; row++) {
				outBuffer[15 + row * (imageWidth + 1)] = 0;
				for (int col = 0; col < imageWidth; col++) {
					invertedY = imageHeight - 1 - row;
					outBuffer[15 + row * (imageWidth + 1) + col + 1] = source[15 +
						invertedY *
						(imageWidth + 1) +
						imageWidth - col];
				}
			}
		} else if (mode == 6) {
			for (int row = 0; row < imageHeight; row++) {
				outBuffer[15 + row * (imageWidth + 1)] = 0;
				for (int col = 0; col < imageWidth; col++) {
					invertedY = imageWidth - 1 - col;
					outBuffer[15 + row * (imageWidth + 1) + col + 1] = source[15 +
						invertedY * (imageHeight + 1) +
						row + 1];
				}
			}
		} else {
			return null;
		}
		// appendChecksum stores the Adler-32 itself and returns the CRC, which goes right after
		// it.
		System.arraycopy(appendChecksum(outBuffer), 0, outBuffer, 15 + (imageWidth + 1) * imageHeight + 4, 4);
		return outBuffer;
	}

	/**
	 * Mirrors without changing size: mode 1 reverses each row, mode 2 reverses row order, mode 3
	 * does both; other modes return null. Filter bytes stay 0 because a new Java array is
	 * zero-filled.
	 */
	public final byte[] flipPixels(byte[] source, int mode) {
		byte[] outBuffer = null;
		int invertedY = 0;
		outBuffer = new byte[15 + (imageWidth + 1) * imageHeight + 8];
		// The 15 header bytes are reused unchanged, since the size and so every length stays the
		// same.
		System.arraycopy(source, 0, outBuffer, 0, 15);
		if (mode == 1) {
			for (int row = 0; row < imageHeight; row++) {
				for (int col = 0; col < imageWidth; col++) {
					// Index imageWidth - col is pixel W-1-col after the row's filter byte; for
					// W=4, col 0 reads pixel 3.
					outBuffer[15 + row * (imageWidth + 1) + col + 1] = source[15 + row * (imageWidth + 1) + imageWidth - col];
				}
			}
		} else if (mode == 2) {
			for (int row = 0; row < imageHeight; row++) {
				for (int col = 0; col < imageWidth; col++) {
					invertedY = imageHeight - 1 - row;
					outBuffer[15 + row * (imageWidth + 1) + col + 1] = source[15 + invertedY * (imageWidth + 1) + col + 1];
				}
			}
		} else if (mode == 3) {
			for (int row = 0; row < imageHeight; row++) {
				for (int col = 0; col < imageWidth; col++) {
					outBuffer[15 + row * (imageWidth + 1) + col + 1] = source[15 + row * (imageWidth + 1) + imageWidth - col];
				}
			}
			for (int row = 0; row < imageHeight; row++) {
				for (int col = 0; col < imageWidth; col++) {
					invertedY = imageHeight - 1 - row;
					outBuffer[15 + row * (imageWidth + 1) + col + 1] = source[15 + invertedY * (imageWidth + 1) + imageWidth - col];
				}
			}
		} else {
			return null;
		}
		System.arraycopy(appendChecksum(outBuffer), 0, outBuffer, 15 + (imageWidth + 1) * imageHeight + 4, 4);
		return outBuffer;
	}

	/**
	 * Enlarges by an integer factor, copying each pixel into a scale-by-scale block; returns null
	 * when skipScaling says so or the scaled stream plus 7 header bytes exceeds 32768.
	 */
	public final byte[] scalePixels(byte[] source, int scale) {
		byte[] outBuffer = null;
		if (GameScreen.skipScaling()) return null;
		byte[] checksumTemp = null;
		byte[] zlibHeader = null;
		int invertedLength = 0;
		int dataLength = 0;
		zlibHeader = new byte[7];
		// For example 20x20 at scale 3 gives 61*60 + 7 = 3667 bytes, which passes.
		if ((imageWidth * scale + 1) * imageHeight * scale + 5 + 2 > 32768) return null;
		outBuffer = new byte[15 + (imageWidth * scale + 1) * imageHeight * scale + 8];
		dataLength = (imageWidth * scale + 1) * imageHeight * scale;
		checksumTemp = intToBytes(dataLength + 11);
		System.arraycopy(checksumTemp, 0, outBuffer, 0, 4);
		// Only the chunk type is taken from source; the zlib and stored-block header is rebuilt
		// below for the new length.
		System.arraycopy(source, 4, outBuffer, 4, 4);
		invertedLength = ~dataLength;
		// zlib header followed by a single stored (uncompressed) deflate block
		zlibHeader[0] = 0x78;
		zlibHeader[1] = 0x01;
		// 0x01 marks the stored block as the final one; LEN and NLEN follow little-endian.
		zlibHeader[2] = 0x01;
		zlibHeader[3] = (byte) (dataLength & 255);
		zlibHeader[4] = (byte) ((dataLength & 65280) >> 8);
		zlibHeader[5] = (byte) (invertedLength & 255);
		zlibHeader[6] = (byte) ((invertedLength & 65280) >> 8);
		System.arraycopy(zlibHeader, 0, outBuffer, 8, 7);
		for (int row = 0; row < imageHeight; row++) {
			for (int i = 0; i < scale; i++) {
				// Each source row becomes scale output rows, each opened by filter byte 0.
				outBuffer[15 + (imageWidth * scale + 1) * (row * scale + i)] = 0;
			}
			for (int col = 0; col < imageWidth; col++) {
				byte sourceByte = source[15 + (imageWidth + 1) * row + col + 1];
				for (int i = 0; i < scale; i++) {
					for (int j = 0; j < scale; j++) {
						outBuffer[15 + (imageWidth * scale + 1) * (row * scale + i) + col * scale + j + 1] = sourceByte;
					}
				}
			}
		}
		// The static size is updated before appendChecksum, which uses it to find the Adler and
		// CRC fields.
		imageWidth *= scale;
		imageHeight *= scale;
		checksumTemp = appendChecksum(outBuffer);
		System.arraycopy(checksumTemp, 0, outBuffer, 15 + (imageWidth + 1) * imageHeight + 4, 4);
		return outBuffer;
	}

	/**
	 * Reads two marker bytes, a little-endian width and height, then the whole IDAT chunk of 15 +
	 * (W+1)*H + 8 bytes, 295 for 16x16. Returns null on a wrong marker, a stream over 32768 bytes
	 * or any read error.
	 */
	public final byte[] loadImageData(String resourceName, int transformMode, int scaleFactor) {
		DataInputStream is = null;
		byte[] rawData = null;
		byte[] header = new byte[15];
		try {
			is = new DataInputStream(GameScreen.openResource(getClass(), resourceName));
			is.readFully(header, 0, 6);
			if (header[0] != 0x53 || header[1] != 0x4A) return null;
			imageWidth = readUint16LE(header, 2);
			imageHeight = readUint16LE(header, 4);
			if ((imageWidth + 1) * imageHeight + 5 + 2 > 32768) return null;
			rawData = new byte[15 + (imageWidth + 1) * imageHeight + 8];
			is.readFully(rawData, 0, 15 + (imageWidth + 1) * imageHeight + 8);
			is.close();
			is = null;
		} catch (Exception e) {
			return null;
		}
		// Flips (modes 1 to 3) or turns (4 and above) run first, and scaling then works on their
		// output with the size they left.
		if (transformMode > 0 || scaleFactor > 1) {
			byte[] processed = null;
			if (transformMode > 0) {
				if (transformMode <= 3) {
					processed = flipPixels(rawData, transformMode);
				} else {
					processed = transformPixels(rawData, transformMode);
				}
			}
			if (scaleFactor > 1) {
				processed = scalePixels(transformMode > 0 ? processed : rawData, scaleFactor);
			}
			return processed;
		}
		return rawData;
	}

	private static int readUint16LE(byte[] data, int offset) {
		return (data[offset] & 255) | ((data[offset + 1] & 255) << 8);
	}

	/**
	 * Big-endian, the byte order of PNG lengths and CRCs and of the Adler trailer.
	 */
	public static final byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((value & 0xFF000000) >>> 24);
		bytes[1] = (byte) ((value & 0x00FF0000) >>> 16);
		bytes[2] = (byte) ((value & 0x0000FF00) >>> 8);
		bytes[3] = (byte) (value & 0x000000FF);
		return bytes;
	}

	// IHDR for an 8-bit palette-indexed image of the current size
	public static final byte[] createIhdrChunk() {
		// Reads the static size, so it has to follow any turn or scaling.
		byte[] result = new byte[25];
		int crc = 0;
		byte[] temp = null;
		temp = intToBytes(13);
		System.arraycopy(temp, 0, result, 0, 4);
		result[4] = 0x49;
		result[5] = 0x48;
		result[6] = 0x44;
		result[7] = 0x52;
		temp = intToBytes(imageWidth);
		System.arraycopy(temp, 0, result, 8, 4);
		temp = intToBytes(imageHeight);
		System.arraycopy(temp, 0, result, 12, 4);
		// Bit depth 8 and colour type 3, palette; zeros select the default compression, filter and
		// no interlace.
		result[16] = 0x08;
		result[17] = 0x03;
		result[18] = 0x00;
		result[19] = 0x00;
		result[20] = 0x00;
		// The CRC covers the type and 13 data bytes: 17 bytes from offset 4.
		crc = computeCrc(result, 4, 4 + 13);
		temp = intToBytes(crc);
		System.arraycopy(temp, 0, result, 21, 4);
		return result;
	}

	/**
	 * Places IHDR at 8, PLTE at 33 with its CRC at 809, the 268-byte chunk at 813, IDAT at 1081
	 * and IEND last; a 16x16 image gives 33+780+268+272+23+12 = 1388 bytes. Returns null when the
	 * platform decoder rejects it.
	 */
	public final Image createImage(byte[] rawData, byte[] palette) {
		byte[] png = null;
		Image img = null;
		byte[] ihdr = null;
		int dataLength = (imageWidth + 1) * imageHeight;
		png = new byte[33 + 780 + 268 + dataLength + 23 + 12];
		System.arraycopy(pngSignature, 0, png, 0, 8);
		ihdr = createIhdrChunk();
		System.arraycopy(ihdr, 0, png, 8, 25);
		System.arraycopy(palette, 0, png, 33, 780);
		// The PLTE CRC is computed here, so tinted and edited palettes are accepted too.
		System.arraycopy(intToBytes(computeCrc(png, 37, 772)), 0, png, 809, 4);
		System.arraycopy(extraChunk, 0, png, 813, 268);
		System.arraycopy(rawData, 0, png, 1081, dataLength + 23);
		System.arraycopy(iendChunk, 0, png, 33 + 780 + 268 + dataLength + 23, 12);
		try {
			img = Image.createImage(png, 0, png.length);
		} catch (Exception e) {
			img = null;
		}
		// Asks for collection now so the large temporary buffers are reclaimed at once.
		System.gc();
		return img;
	}

	/**
	 * Returns null if loading fails; palette must be a 780-byte PLTE chunk such as paletteData or
	 * a tintPalette result.
	 */
	public final Image loadTintedImage(String resource, byte[] palette, int transform, int scale) {
		Image result = null;
		byte[] data = loadImageData(resource, transform, scale);
		if (data == null) return null;
		result = createImage(data, palette);
		data = null;
		return result;
	}

	/**
	 * Plain load with this instance's palette, no transform and scale 1.
	 */
	public final Image loadImage(String resource) {
		return loadTintedImage(resource, paletteData, 0, 1);
	}
}
