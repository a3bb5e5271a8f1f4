/*
 * Stores a number in the comment at the end of an APK's zip archive and reads it back. addMessage
 * writes a block at the file's last two bytes, which is where the zip comment length sits when the
 * comment is empty; the block ends with its own little-endian length trailer. readApk and
 * readApkComment read that trailer from the file's last two bytes and return the text just before
 * it, while getMessage reads the whole comment through ZipFile. find walks a directory tree
 * printing each file's comment via readApk.
 */
package com.weltavel.appmarket.apk;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipFile;

public class ApkCommentUtils {

	/**
	 * 向apk文件中写入渠道信息
	 */
	@SuppressLint("NewApi")
	public static boolean addMessage(String path, int info) {
		File file = new File(path);
		ByteArrayOutputStream bos = null;
		RandomAccessFile raf = null;
		try {
			// Decimal digits of info in the platform default charset; e.g. 88888888 gives 8 bytes.
			byte[] strInfo = String.valueOf(info).getBytes();
			bos = new ByteArrayOutputStream();
			bos.write(strInfo);
			// 写入的信息长度
			byte[] shortInByte = toLittleEndianBytes((short) strInfo.length);
			// This trailer after the digits is what readApk reads first: for 8 digits it is the
			// bytes 08 00.
			bos.write(shortInByte);
			byte[] data = bos.toByteArray();
			raf = new RandomAccessFile(file, "rw");
			// Overwrites the comment length field, assuming the archive has no comment yet, so the
			// new comment starts right after it. For 88888888 the field becomes 0A 00 (10 bytes: 8
			// digits plus the 2-byte trailer).
			raf.seek(file.length() - 2);
			raf.write(toLittleEndianBytes((short) data.length));
			raf.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null)
					bos.close();
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after an IOException was printed; true is returned only when every write
		// completed.
		return false;
	}

	/**
	 * 将short按小端序转为2个字节
	 */
	private static byte[] toLittleEndianBytes(short n) {
		// Zip文件规范中用两个字节表示表示文件注释的长度（unsigned
		// short）,即范围在[0,65535],使用的是littleEndian编码，
		// 低位字节在前面
		byte[] info = new byte[2];
		// Emits the low byte first, then shifts right by 8; e.g. 10 gives 0A 00 and 300 gives 2C
		// 01.
		for (int i = 0; i < info.length; i++) {
			int iNum = n & 255;
			info[i] = new Integer(iNum).byteValue();
			n >>= 8;
		}

		return info;
	}


	public static String getMessage(String path) {
		File file = new File(path);
		// try-with-resources closes the ZipFile; a file that cannot be opened as a zip prints the
		// error and returns an empty string.
		try (ZipFile zipFile = new ZipFile(file)) {
			String comment;
			// ZipFile.getComment is only available from API 19, so older devices get null.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				comment = zipFile.getComment();
			}else{
				comment = null;
			}
			return comment;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 读取APK文件注释
	 *
	 * @param file apk文件
	 * @return Comment
	 * **/
	public static synchronized String readApk(File file) {
		String value ;
		// Synchronized on the class, so concurrent readApk calls run one at a time; a file shorter
		// than two bytes makes the seek fail and yields null.
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			long fileLength = raf.length();

			/**
			 * 1.使用RandomAccessFile.seek()方法移动到 获取注释长度的起始位置
			 */
			// 取最后2个字节作为注释长度的byte buffer
			byte[] byte_result = new byte[2];
			// 逆序偏移
			long currentPos = fileLength - byte_result.length;
			// currentPos pointed to the length indicator
			raf.seek(currentPos);
			/**
			 * 2.读取出注释长度，并转为short
			 */
			// 读取buffer内容
			raf.readFully(byte_result);
			// Read as a signed short, so a length above 32767 turns negative and the array
			// allocation below throws; the catch then returns null.
			int commentLen = readLittleEndianShort(byte_result, 0);
			/**
			 * 3.读取注释内容
			 */
			// 根据注释长度初始化字节数组
			byte_result = new byte[commentLen];
			//需要获得所有注释长度的起始位置currentPos-commentLen
			currentPos = currentPos - byte_result.length;
			// The comment bytes sit immediately before the 2-byte trailer; e.g. a trailer of 08 00
			// in a 1000-byte file makes the read cover positions 990 to 997.
			raf.seek(currentPos);
			// 读取注释内容
			raf.readFully(byte_result);

			value = new String(byte_result, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			value = null;
		}
		return value;
	}

	/**
	 * Takes bs[off] as the low byte and bs[off + 1] as the high byte; e.g. 0A 00 gives 10.
	 */
	private static short readLittleEndianShort(byte[] bs, int off) {
		// 从bytebuffer中读取2位数字，避免byte转自动填充！
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(bs[off]);
		bb.put(bs[off + 1]);
		return bb.getShort(0);
	}

	/**
	 * Prints an indented tree: directories get two spaces per depth level and files three spaces
	 * per child level, each file followed by its readApk result or null. A missing path prints a
	 * message and returns; a plain file prints its canonical path.
	 */
	public static void find(String dir, int depth) throws IOException {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			System.out.println("do not exit");
			return;
		}
		if (dirFile.isDirectory()) {
			for (int i = 0; i < depth; i++) {
				System.out.print("  ");
			}
			System.out.print("|--");
			System.out.println(dirFile.getName());
			String[] fileList = dirFile.list();
			int childDepth = depth;
			childDepth++;

			for (int i = 0; i < fileList.length; i++) {
				String string = fileList[i];
				File file = new File(dirFile.getPath(), string);
				String name = file.getName();
				if (file.isDirectory()) {
					// Recursion goes one level deeper per subdirectory; getCanonicalPath can throw
					// IOException, which propagates to the caller.
					find(file.getCanonicalPath(), childDepth);
				} else {
					for (int j = 0; j < childDepth; j++) {
						System.out.print("   ");
					}
					System.out.print("|--");
					String apkComment = readApk(file);
					System.out.println(name + "----" + apkComment);
				}
			}
		} else if (dirFile.isFile()) {
			System.out.println(dirFile.getCanonicalFile());
		}
	}

	/**
	 * 读取APK文件注释
	 * @param file apk文件
	 * @return Comment
	 * **/
	public static String readApkComment(File file) {
		// Same trailer-based read as readApk but without the class lock; only IOException is
		// caught, so other runtime exceptions reach the caller, and a failed read leaves null.
		String value = null;
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			long fileLength = raf.length();
			byte[] bs_result = new byte[2]; // 取2个字节的byte buffer
			long currentPos = fileLength - bs_result.length;
			raf.seek(currentPos);  // currentPos pointed to the length indicator
			raf.readFully(bs_result);  // read buffer
			int commentLen = readLittleEndianShort(bs_result, 0);
			byte[] comment = new byte[commentLen];
			currentPos = currentPos - comment.length;
			raf.seek(currentPos);
			// 读取注释内容
			raf.readFully(comment);
			value = new String(comment, "utf-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}
}
