package com.bradalor.cloud.sdk.utils;

public abstract class Struct {

	/**
	 * 由字符数组向字节字段数组赋值
	 * 
	 * @param arra
	 *            字符数组，有效值最多为byteArray数组的长度，如果小于则后面的部分不做赋值；
	 * @param byteArray
	 *            字节字段数组
	 */
	public static void arrayCopy(char[] arra, ByteField[] byteArray) {
		arrayCopy(arra, byteArray, Math.min(arra.length, byteArray.length));
	}

	/**
	 * 由字符数组向字节字段数组赋值
	 * 
	 * @param arra
	 *            字符数组，最多赋值个数为byteArray数组的长度
	 * @param byteArray
	 *            字节字段数组
	 * @param valueLength
	 *            最大赋值个数
	 */
	public static void arrayCopy(char[] arra, ByteField[] byteArray, int valueLength) {
		for (int i = 0; i < valueLength; i++) {
			byteArray[i].setValue(arra[i]);
		}
	}

	/**
	 * 由字节数组向字节字段数组赋值
	 * 
	 * @param array
	 *            字节数组，有效值最多为byteArray数组的长度，如果小于则后面的部分不做赋值；
	 * @param byteArray
	 *            字节字段数组
	 */
	public static void arrayCopy(byte[] array, ByteField[] byteArray) {
		arrayCopy(array, byteArray, Math.min(array.length, byteArray.length));
	}

	/**
	 * 由字节数组向字节字段数组赋值
	 * 
	 * @param array
	 *            字节数组，最多赋值个数为byteArray数组的长度
	 * @param byteArray
	 *            字节字段数组
	 * @param valueLength
	 *            最大赋值个数
	 */
	public static void arrayCopy(byte[] array, ByteField[] byteArray, int valueLength) {
		for (int i = 0; i < valueLength; i++) {
			byteArray[i].setValue(array[i]);
		}
	}

	/**
	 * 由字符数组向字符数组赋值
	 * 
	 * @param arra
	 *            字符数组，有效值最多为targetCharArray长度，如果小于则后面的部分不做赋值；
	 * @param targetCharArray
	 *            目标字符数组
	 */
	public static void arrayCopy(char[] arra, char[] targetCharArray) {
		arrayCopy(arra, targetCharArray, Math.min(arra.length, targetCharArray.length));
	}

	/**
	 * 由字符数组向字符数组赋值
	 * 
	 * @param arra
	 *            字符数组，最多赋值个数为targetCharArray的长度
	 * @param targetCharArray
	 *            目标字符数组
	 * @param valueLenth
	 *            最大赋值个数
	 */
	public static void arrayCopy(char[] arra, char[] targetCharArray, int valueLenth) {
		for (int i = 0; i < valueLenth; i++) {
			targetCharArray[i] = arra[i];
		}
	}

	/**
	 * 由字节字段赋值向字节数组赋值
	 * 
	 * @param byteArray
	 *            字节字段数组，有效值最多为target长度，如果小于则后面的部分不做赋值；
	 * @param target
	 *            目标字节数组
	 */
	public static void arrayCopy(ByteField[] byteArray, byte[] target) {
		arrayCopy(byteArray, target, Math.min(byteArray.length, target.length));
	}

	/**
	 * 由字节字段赋值向字节数组赋值
	 * 
	 * @param byteArray
	 *            字节字段数组
	 * @param target
	 *            目标字节数组
	 * @param valueLenth
	 *            最大赋值个数
	 */
	public static void arrayCopy(ByteField[] byteArray, byte[] target, int valueLenth) {
		for (int i = 0; i < valueLenth; i++) {
			ByteField sp = byteArray[i];
			byte[] tmp = {
				sp.getByte()
			};
			target[i] = tmp[0];
		}
	}

	/**
	 * 由字节字段赋值向字符数组赋值
	 * 
	 * @param byteArray
	 *            字节字段数组，有效值最多为targetCharArray数组的长度，如果小于则后面的部分不做赋值；
	 * @param targetCharArray
	 *            目标字符数组
	 */
	public static void arrayCopy(ByteField[] byteArray, char[] targetCharArray) {
		arrayCopy(byteArray, targetCharArray, Math.min(byteArray.length, targetCharArray.length));
	}

	/**
	 * 由字节字段赋值向字符数组赋值
	 * 
	 * @param byteArray
	 *            字节字段数组，最多赋值个数为byteArray数组的长度
	 * @param targetCharArray
	 *            目标字符数组
	 * @param valueLength
	 *            最大赋值个数
	 */
	public static void arrayCopy(ByteField[] byteArray, char[] targetCharArray, int valueLength) {
		for (int i = 0; i < valueLength; i++) {
			targetCharArray[i] = (char) byteArray[i].getValue();
		}
	}

	/**
	 * 实现字节数组赋值个字节字段数组的数据交换
	 * 
	 * @param array
	 *            字节数组
	 * @param targetArray
	 *            字节字段数组
	 */
	public static void arraySwitch(byte[] array, ByteField[] targetArray) {
		arraySwitch(array, targetArray, Math.min(array.length, targetArray.length));
	}

	/**
	 * 实现字节数组赋值个字节字段数组的数据交换
	 * 
	 * @param array
	 *            字节数组
	 * @param targetArray
	 *            字节字段数组
	 * @param valueLength
	 *            最大赋值个数
	 * 
	 */
	public static void arraySwitch(byte[] array, ByteField[] targetArray, int valueLength) {
		for (int i = 0; i < valueLength; i++) {
			targetArray[i] = new ByteField(array[i]);
		}

		// 把超出源数组部分清0
		for (int i = valueLength; i < targetArray.length; i++) {
			targetArray[i] = new ByteField();
		}
	}

	public static void arrayCopy(char[] src, int srcIndex, byte[] target, int targetIndex, int valueLenth) {
		for (int i = 0; i < valueLenth; i++) {
			if ((srcIndex + i) >= src.length) {
				break;
			}
			target[targetIndex + i] = (byte) src[srcIndex + i];
		}
	}

	/**
	 * 字节数组到字符数组的复制
	 * 
	 * @param src
	 *            源字节数组
	 * @param srcIndex
	 *            源数组的起始Index
	 * @param targetChars
	 *            目标字符数组
	 * @param targetIndex
	 *            目标数组的起始index
	 * @param valueLenth
	 *            复制个数
	 */
	public static void arrayCopy(byte[] src, int srcIndex, char[] targetChars, int targetIndex, int valueLenth) {
		for (int i = 0; i < valueLenth; i++) {
			if ((srcIndex + i) >= src.length) {
				break;
			}
			targetChars[targetIndex + i] = (char) src[srcIndex + i];
		}
	}

	public static void arrayCopy(byte[] src, int srcIndex, byte[] target, int targetIndex, int valueLenth) {
		for (int i = 0; i < valueLenth; i++) {
			if ((srcIndex + i) >= src.length) {
				break;
			}
			target[targetIndex + i] = src[srcIndex + i];
		}
	}

	public static void arrayCopy(ByteField[] src, int srcIndex, byte[] target, int targetIndex, int valueLenth) {
		for (int i = 0; i < valueLenth; i++) {
			if ((srcIndex + i) >= src.length) {
				break;
			}
			target[targetIndex + i] = (byte) src[srcIndex + i].getValue();
		}
	}

	public static void arrayCopy(byte[] src, int srcIndex, ByteField[] target, int targetIndex, int valueLenth) {
		for (int i = 0; i < valueLenth; i++) {
			if ((srcIndex + i) >= src.length) {
				break;
			}
			target[targetIndex + i].setValue(src[srcIndex + i]);
		}
	}

	protected abstract void init();
}
