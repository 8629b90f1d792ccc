package com.valnetec.push.service;

import java.io.Serializable;
import java.util.Random;

/**
 * 
 * 此类为通讯的基本包单元。 Head定义包头, 包头长度为24个字节。 Header定义如下：
 * 结构://4字节包头版本+4字节包体大小+4字节消息ID+4字节序列ID+4字节校验+4字节flag（默认为0）
 * +data信息
 * 字节序高位在前，低位在后
 * 
 */
public final class PushPacket implements Serializable {

	/**
	 * 包头长度
	 */
	private static final int HeadLength = 24;

	private static Random random = new Random();

	public PushPacket() {

	}

	/**
	 * The random seq is replaced via setSeq for queued packets and for receipts.
	 */
	public PushPacket(int _msgId, String _mData) {
		mMsgId = _msgId;
		mData = _mData;

		// A heartbeat (1002) keeps length 0, so only the 24-byte header is sent. Every other id
		// needs non-null data.
		if (mMsgId == 1002)// 心跳消息BODY为空，body字段次字段无意义
		{
			;
		} else {
			// Length counts bytes in the default charset, not chars, so multi-byte characters
			// count more than once.
			mDataLength = mData.getBytes().length;
		}
		mSeq = Math.abs(random.nextInt());
	}

	/**
	 * 转换成byte数组
	 * 
	 * @return 包头加包体的字节数组
	 */
	public final byte[] toBytes() {
		// Six big-endian ints at offsets 0, 4, 8, 12, 16, 20, with the body starting at 24. For
		// example, a 10-byte body gives a 34-byte array.
		byte[] result = new byte[HeadLength + mDataLength];

		System.arraycopy(intToBytes(mPackVersion), 0, result, 0, 4);
		if (mMsgId == 1002) {
			System.arraycopy(intToBytes(0), 0, result, 4, 4); // 心跳消息BODY为空，body字段次字段无意义
		} else {
			// Recomputed from mData, so it must equal mDataLength or the body copy overruns.
			System.arraycopy(intToBytes(mData.getBytes().length), 0, result, 4, 4);
		}
		System.arraycopy(intToBytes(mMsgId), 0, result, 8, 4);
		System.arraycopy(intToBytes(mSeq), 0, result, 12, 4);
		System.arraycopy(intToBytes(mChecksum), 0, result, 16, 4);
		System.arraycopy(intToBytes(mFlag), 0, result, 20, 4);
		if (mMsgId == 1002) { // 心跳消息BODY为空，body字段次字段无意义
			;
		} else {
			System.arraycopy(mData.getBytes(), 0, result, HeadLength, mDataLength);
		}
		return result;
	}

	/**
	 * int转换成4字节数组，高位在前
	 * 
	 * @param value
	 *            要转换的值
	 * @return 4字节数组
	 */
	private static byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		// The byte at i=0 is shifted by 24. Example: 1001 (0x3E9) gives 00 00 03 E9.
		for (int i = 0; i < 4; i++) {
			int offset = src.length - i - 1;
			src[i] = (byte) (value >> offset * 8);
		}
		return src;
	}

	/**
	 * 包版本号。
	 */
	private int mPackVersion = 1;

	/**
	 * 包体大小。
	 */
	private int mDataLength;

	/**
	 * 消息ID。
	 */
	private int mMsgId;

	/**
	 * 序列ID。
	 */
	private int mSeq;

	/**
	 * 校验值
	 */
	private int mChecksum = 0;

	/**
	 * 标志
	 */
	private int mFlag = 0;

	/**
	 * 数据内容
	 */
	private String mData = null;

	/**
	 * 获取消息ID
	 * 
	 * @return 消息ID
	 */
	public final int getMsgId() {
		return mMsgId;
	}

	/**
	 * 获取序列ID
	 * 
	 * @return 序列ID
	 */
	public final int getSeq() {
		return mSeq;
	}

	/**
	 * 获取Data内容
	 * 
	 * @return Data数据
	 */
	public final String getData() {
		// Never returns null; unset data reads as an empty string.
		return mData != null ? mData : "";
	}

	/**
	 * 设置消息ID
	 * 
	 * @param iMsgID
	 *            消息ID
	 */
	protected final void setMsgId(int iMsgID) {
		mMsgId = iMsgID;
	}

	/**
	 * 设置消息数据长度
	 * 
	 * @param iDataLength
	 *            数据长度
	 */
	protected final void setDataLength(int iDataLength) {
		mDataLength = iDataLength;
	}

	/**
	 * 设置包序列ID
	 * 
	 * @param iSeq
	 *            序列ID
	 */
	public final void setSeq(int iSeq) {
		mSeq = iSeq;
	}

	/**
	 * 设置校验
	 * 
	 * @param iValue
	 *            校验值
	 */
	protected final void setChecksum(int iValue) {
		mChecksum = iValue;
	}

	/**
	 * 设置标志
	 * 
	 * @param iFlag
	 *            标志
	 */
	protected final void setFlag(int iFlag) {
		mFlag = iFlag;
	}

	/**
	 * 设置版本
	 * 
	 * @param nVersion
	 *            版本号
	 */
	protected final void setPackVersion(int nVersion) {
		mPackVersion = nVersion;
	}

	/**
	 * 设置Data内容
	 * 
	 * @param pData
	 *            Data内容
	 */
	protected final void setData(String pData) {
		mData = pData;
	}

}
