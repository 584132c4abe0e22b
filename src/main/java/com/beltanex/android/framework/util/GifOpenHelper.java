/*
 * Decodes an entire GIF stream at read time into ARGB bitmaps and per-frame delays, then serves
 * them from memory. read parses the header and global colour table, and readContents then walks
 * the blocks. A graphic control extension sets the disposal, transparency and delay for the next
 * image. readImage LZW-decodes that image and composites it onto a full-size canvas that persists
 * between frames, so each frame depends on the one before.
 */
package com.beltanex.android.framework.util;

import android.graphics.Bitmap;

import com.beltanex.android.framework.log.MyLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF解码：read读入GIF后，getImage取第一帧，nextBitmap依次取后续帧，getDelay取每帧的显示时长
 */
public class GifOpenHelper {

	private static final String TAG = GifOpenHelper.class.getSimpleName();

	/** 解码成功 */
	public static final int STATUS_OK = 0;
	/** 读取出错 */
	public static final int STATUS_FORMAT_ERROR = 1;
	/** 无法打开 */
	public static final int STATUS_OPEN_ERROR = 2;

	/** LZW编码最大位数对应的码表大小 */
	private static final int MAX_STACK_SIZE = 4096;
	/** 未指定或过短的帧时长按100毫秒 */
	private static final int DEFAULT_DELAY = 100;

	private InputStream in;
	private int status;

	private int width;
	private int height;
	private int[] gct;
	private int[] act;

	private int ix, iy, iw, ih;
	private boolean interlace;

	/**
	 * canvas holds the composed picture carried from frame to frame; lastCanvas is a saved copy
	 * used by disposal 3 to restore the state from before the frame that asked for it.
	 */
	private int[] canvas;
	private int[] lastCanvas;
	private int lastDispose;
	private int lastIx, lastIy, lastIw, lastIh;

	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;

	private final byte[] block = new byte[256];
	private int blockSize;
	private boolean blockEnded;

	private short[] prefix;
	private byte[] suffix;
	private byte[] pixelStack;
	private byte[] pixels;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();
	private int currentFrame;

	/**
	 * 读入GIF数据流（读完后关闭）
	 * @return STATUS_OK 或错误码
	 */
	public int read(InputStream is) {
		init();
		if (is == null) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
		try {
			readHeader();
			if (!err()) {
				readContents();
				if (frames.isEmpty()) {
					status = STATUS_FORMAT_ERROR;
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			status = STATUS_FORMAT_ERROR;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				MyLog.e(TAG, e.getMessage(), e);
			}
			in = null;
		}
		return status;
	}

	/**
	 * 第一帧，没有时返回null
	 */
	public Bitmap getImage() {
		return frames.isEmpty() ? null : frames.get(0);
	}

	/**
	 * 第n帧的显示时长（毫秒）
	 */
	public int getDelay(int n) {
		if (n < 0 || n >= delays.size()) {
			return -1;
		}
		return delays.get(n);
	}

	public int getFrameCount() {
		return frames.size();
	}

	/**
	 * 下一帧（第一次调用返回第二帧，到最后一帧后从头开始）
	 */
	public Bitmap nextBitmap() {
		if (frames.isEmpty()) {
			return null;
		}
		// currentFrame starts at 0, so the first call yields index 1; with 3 frames, successive
		// calls return 1, 2, 0, 1.
		currentFrame = (currentFrame + 1) % frames.size();
		return frames.get(currentFrame);
	}

	private void init() {
		status = STATUS_OK;
		frames.clear();
		delays.clear();
		currentFrame = 0;
		gct = null;
		canvas = null;
		lastCanvas = null;
		lastDispose = 0;
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	private boolean err() {
		return status != STATUS_OK;
	}

	private int read() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("GIF数据不完整");
		}
		return b;
	}

	private int readShort() throws IOException {
		// GIF stores 16-bit values little-endian: bytes 0x10 then 0x01 give 0x0110, which is 272.
		return read() | (read() << 8);
	}

	private int readBlock() throws IOException {
		// A size byte of 0 is the terminator and reads nothing; skip and decodeImageData use it to
		// detect the end of a sub-block sequence.
		blockSize = read();
		int n = 0;
		while (n < blockSize) {
			int count = in.read(block, n, blockSize - n);
			if (count < 0) {
				throw new IOException("GIF数据不完整");
			}
			n += count;
		}
		return n;
	}

	private void skip() throws IOException {
		do {
			readBlock();
		} while (blockSize > 0);
	}

	private int[] readColorTable(int ncolors) throws IOException {
		int[] tab = new int[256];
		for (int i = 0; i < ncolors; i++) {
			int r = read();
			int g = read();
			int b = read();
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	private void readHeader() throws IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) read());
		}
		if (!id.toString().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// 逻辑屏幕描述
		width = readShort();
		height = readShort();
		int packed = read();
		read(); // 背景色索引, 不用: 恢复为背景时画成透明
		read(); // 像素宽高比
		if ((packed & 0x80) != 0) {
			// The low three bits give the table size as 2^(n+1): n = 7 means 256 colours and n = 0
			// means 2.
			gct = readColorTable(2 << (packed & 7));
		}
		if (width <= 0 || height <= 0) {
			status = STATUS_FORMAT_ERROR;
		}
	}

	private void readContents() throws IOException {
		boolean done = false;
		while (!(done || err())) {
			int code = in.read();
			switch (code) {
			case 0x2C: // 图像描述
				readImage();
				break;
			case 0x21: // 扩展块
				// Only graphic control extensions are parsed; every other extension is skipped
				// sub-block by sub-block.
				if (read() == 0xF9) {
					readGraphicControlExt();
				} else {
					skip();
				}
				break;
			case 0x3B: // 结束
			case -1:
				done = true;
				break;
			case 0x00:
				break;
			default:
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	private void readGraphicControlExt() throws IOException {
		read(); // 块大小
		int packed = read();
		// Disposal is bits 2 to 4 of the packed byte; an unspecified 0 is treated as 1, which
		// leaves the frame in place.
		dispose = (packed & 0x1c) >> 2;
		if (dispose == 0) {
			dispose = 1;
		}
		transparency = (packed & 1) != 0;
		// The delay field counts hundredths of a second, so 5 becomes 50 ms.
		delay = readShort() * 10;
		transIndex = read();
		read(); // 块结束
	}

	private void readImage() throws IOException {
		ix = readShort();
		iy = readShort();
		iw = readShort();
		ih = readShort();
		int packed = read();
		interlace = (packed & 0x40) != 0;
		if ((packed & 0x80) != 0) {
			// 本帧的局部颜色表
			act = readColorTable(2 << (packed & 7));
		} else {
			act = gct;
		}
		if (act == null) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// The transparent entry is zeroed only for this frame and restored afterwards, because the
		// table may be the shared global one.
		int save = 0;
		if (transparency) {
			save = act[transIndex];
			act[transIndex] = 0;
		}
		decodeImageData();
		if (!blockEnded) {
			skip();
		}
		if (err()) {
			return;
		}
		frames.add(setPixels());
		// Delays under 20 ms, including a missing 0, are shown as 100 ms: 10 becomes 100, while 20
		// stays 20.
		delays.add(delay < 20 ? DEFAULT_DELAY : delay);
		if (transparency) {
			act[transIndex] = save;
		}
		resetFrame();
	}

	/**
	 * LZW解码当前图像的像素索引到pixels
	 */
	private void decodeImageData() throws IOException {
		int npix = iw * ih;
		if (pixels == null || pixels.length < npix) {
			pixels = new byte[npix];
		}
		if (prefix == null) {
			prefix = new short[MAX_STACK_SIZE];
			suffix = new byte[MAX_STACK_SIZE];
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}
		blockEnded = false;
		int dataSize = read();
		// With dataSize 8, clear is 256, end-of-information is 257, the first free code is 258,
		// and codes start at 9 bits.
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
		for (int i = 0; i < npix;) {
			if (top == 0) {
				if (bits < codeSize) {
					// 读入更多数据
					if (count == 0) {
						count = readBlock();
						if (count <= 0) {
							// 已读到数据块结束符
							blockEnded = true;
							break;
						}
						bi = 0;
					}
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code beyond the next free slot cannot be valid, so decoding stops and the
				// remaining pixels are zero-filled below.
				if (code > available || code == endOfInformation) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear emits its pixel directly and adds no table entry.
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// A code that is about to be defined expands to the previous string plus that
				// string's first pixel.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				// Walks the prefix chain back to a root code and pushes pixels in reverse; popping
				// the stack later restores their order.
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				pixelStack[top++] = (byte) first;
				// 码表已满时不再加入新码（等待清除码）
				if (available < MAX_STACK_SIZE) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// When the next free code reaches a power of two, the width grows by one bit
					// (at 512 from 9 to 10 bits), up to a limit of 12.
					if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}
		for (int i = pi; i < npix; i++) {
			pixels[i] = 0;
		}
	}

	/**
	 * 按上一帧的处置方式处理画布后画上当前帧，生成位图
	 */
	private Bitmap setPixels() {
		if (canvas == null) {
			canvas = new int[width * height];
		}
		// The previous frame's disposal is applied before this frame is drawn: 2 clears its
		// rectangle to transparent, and 3 restores the saved canvas.
		if (lastDispose > 0) {
			if (lastDispose == 3 && lastCanvas != null) {
				// 恢复为上一帧之前的画面
				System.arraycopy(lastCanvas, 0, canvas, 0, canvas.length);
			} else if (lastDispose == 2) {
				// 恢复为背景(透明)
				for (int y = lastIy; y < lastIy + lastIh && y < height; y++) {
					for (int x = lastIx; x < lastIx + lastIw && x < width; x++) {
						canvas[y * width + x] = 0;
					}
				}
			}
		}
		// Saves the canvas as it was before this frame, so a disposal of 3 can roll back to it
		// when the next frame is built.
		if (dispose == 3) {
			if (lastCanvas == null) {
				lastCanvas = new int[canvas.length];
			}
			System.arraycopy(canvas, 0, lastCanvas, 0, canvas.length);
		}

		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
			// 4th from 2, then every 2nd from 1.
			if (interlace) {
				if (iline >= ih) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					default:
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			if (line < height) {
				int k = line * width;
				int dx = k + ix;
				int dlim = dx + iw;
				if (k + width < dlim) {
					dlim = k + width;
				}
				int sx = i * iw;
				while (dx < dlim) {
					int c = act[pixels[sx++] & 0xff];
					// Colour 0, the zeroed transparent entry, leaves the canvas pixel underneath
					// unchanged.
					if (c != 0) {
						canvas[dx] = c;
					}
					dx++;
				}
			}
		}
		// createBitmap copies the array, so each frame keeps its own pixels while canvas keeps
		// changing.
		return Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
	}

	private void resetFrame() {
		// Stores this frame's disposal and rectangle for the next setPixels and resets the control
		// values, so an image without its own extension gets the defaults.
		lastDispose = dispose;
		lastIx = ix;
		lastIy = iy;
		lastIw = iw;
		lastIh = ih;
		dispose = 0;
		transparency = false;
		delay = 0;
	}
}
