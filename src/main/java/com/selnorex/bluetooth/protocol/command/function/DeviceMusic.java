/*
 * Builds and recognizes the music-control frames exchanged with the device. Control frames carry
 * 0xD0 0x80 with a one-byte action, and reply frames carry 0xD0 0x71. compareContent matches an
 * incoming frame against each frame that buildControlCommand produces and records the action,
 * which getControlType then returns. respSuccessed turns the playing flag and track name into a
 * reply of one state byte plus the UTF-8 name, and respFailed returns a fixed frame.
 */
package com.selnorex.bluetooth.protocol.command.function;

import android.text.TextUtils;

import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.base.DeviceSendCommand;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * 音乐控制
 */
public class DeviceMusic implements DeviceSendCommand
{
	/**
	 * 播放
	 */
	public static final byte MUSIC_PLAY = 0x00;
	/**
	 * Reply state values share their bytes with the control actions: MUSIC_PLAYING equals
	 * MUSIC_PLAY, and MUSIC_PAUSEING equals MUSIC_PAUSE.
	 */
	public static final byte MUSIC_PLAYING = 0x00;
	/**
	 * 暂停
	 */
	public static final byte MUSIC_PAUSE = 0x01;
	public static final byte MUSIC_PAUSEING = 0x01;
	/**
	 * 上一首
	 */
	public static final byte MUSIC_PRE = 0x02;
	/**
	 * 下一首
	 */
	public static final byte MUSIC_NEXT = 0x03;
	/**
	 * 查询状态
	 */
	public static final byte MUSIC_QUERY = 0x04;

	/**
	 * Same byte as MUSIC_PRE, but it is only sent in the 0x71 reply frame, so the two do not
	 * collide.
	 */
	public static final byte MUSIC_FAILED = 0x02;

	/**
	 * Sent as the body of a success reply when there is no track name, in place of a play or pause
	 * state.
	 */
	public static final byte MUSIC_NONE = (byte) 0xFF;

	private static final String TAG = DeviceMusic.class.getSimpleName();
	/**
	 * 是否播放[true:播放,false:暂停]
	 */
	private boolean playing;
	/**
	 * 音乐长度
	 */
	private long duration = 0;
	/**
	 * 当前音乐当前位置
	 */
	private long position = 0;
	/**
	 * 音乐歌名
	 */
	private String trackName;
	/**
	 * 歌手
	 */
	private String artistName;

	/** 控制命令 */
	private byte controlType;

	@Override
	public byte[] buildSendCommand()
	{
		// Identical to buildControlCommand(MUSIC_PLAY). Bytes 3-4 hold the body length, written as
		// 0x01, 0x00 for the one-byte body.
		return new byte[]
		{ CommandConstant.FLAG_START, (byte) 0xD0, (byte) 0x80, 0x01, 0x00, 0x00, CommandConstant.FLAG_END };
	}

	/***
	 * 构建音乐控制命令
	 */
	public byte[] buildControlCommand(byte type)
	{
		return new byte[]
		{ CommandConstant.FLAG_START, (byte) 0xD0, (byte) 0x80, 0x01, 0x00, type, CommandConstant.FLAG_END };
	}

	@Override
	public byte[] respSuccessed()
	{
		byte[] bodyContent = null;
		// Only the playing flag and track name reach the frame; the other setter fields are stored
		// but not read here.
		if (playing)
		{// 播放中
			bodyContent = getTrackNameContent(MUSIC_PLAYING, trackName);
		}
		else
		{// 暂停中
			bodyContent = getTrackNameContent(MUSIC_PAUSEING, trackName);
		}
		byte[] content = null;
		// A null or empty track name, or a failed encoding, gives the 7-byte MUSIC_NONE frame,
		// which does not report the play state.
		if (bodyContent == null)
		{
			content = new byte[]
			{ CommandConstant.FLAG_START, (byte) 0xD0, 0x71, 0x01, 0x00, MUSIC_NONE, CommandConstant.FLAG_END };
		}
		else
		{
			// 包头3字节+长度2字节+包尾1字节
			content = new byte[6 + bodyContent.length];
			// Example: the track name "Hi" gives a 3-byte body (state byte plus 2 UTF-8 bytes), so
			// the frame is 9 bytes, with the length 3 written over bytes 3-4 by
			// BaseUtil.intToByteArray.
			byte[] dataLen = BaseUtil.intToByteArray(bodyContent.length, 2);
			content[0] = CommandConstant.FLAG_START;
			content[1] = (byte) 0xD0;
			content[2] = (byte) 0x71;
			System.arraycopy(dataLen, 0, content, 0 + 3, dataLen.length);
			System.arraycopy(bodyContent, 0, content, 0 + 5, bodyContent.length);
			content[content.length - 1] = CommandConstant.FLAG_END;
		}
		return content;
	}

	/***
	 * 获取内容:内容组成:一个字节(状态)+一部分内容
	 * 
	 * @param state
	 *            状态
	 * @param showString
	 *            需要显示的内容
	 * @return 内容为空时返回null
	 */
	private byte[] getTrackNameContent(byte state, String showString)
	{
		byte[] content = null;
		try
		{
			if (TextUtils.isEmpty(showString))
			{
				content = null;
			}
			else
			{
				// A name with multi-byte characters gives a body longer than its character count,
				// and it is this byte length that goes into the length field.
				byte[] bTrackName = showString.getBytes("utf-8");
				content = new byte[bTrackName.length + 1];
				content[0] = state;
				System.arraycopy(bTrackName, 0, content, 1, bTrackName.length);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return content;
	}

	@Override
	public byte[] respFailed()
	{
		return new byte[]
		{ CommandConstant.FLAG_START, (byte) 0xD0, 0x71, 0x01, 0x00, MUSIC_FAILED, CommandConstant.FLAG_END };
	}

	@Override
	public boolean compareContent(byte[] content)
	{
		boolean ret = false;
		if (content != null && content.length >= 0)
		{
			// Matching is an exact hex comparison of the whole frame, so any extra or missing byte
			// returns false.
			String re = BaseUtil.bytesToHexString(content);
			if (!TextUtils.isEmpty(re))
			{// 先排空判断,再转小写
				re = re.toLowerCase();
				String state_play = BaseUtil.bytesToHexString(buildControlCommand(MUSIC_PLAY));
				String state_pause = BaseUtil.bytesToHexString(buildControlCommand(MUSIC_PAUSE));
				String state_pre = BaseUtil.bytesToHexString(buildControlCommand(MUSIC_PRE));
				String state_next = BaseUtil.bytesToHexString(buildControlCommand(MUSIC_NEXT));
				String state_query = BaseUtil.bytesToHexString(buildControlCommand(MUSIC_QUERY));

				// On no match, controlType keeps its earlier value, which starts at 0 and so
				// equals MUSIC_PLAY before any match.
				if (re.equalsIgnoreCase(state_play))
				{
					ret = true;
					controlType = MUSIC_PLAY;
				}
				else if (re.equalsIgnoreCase(state_pause))
				{
					ret = true;
					controlType = MUSIC_PAUSE;
				}
				else if (re.equalsIgnoreCase(state_pre))
				{
					ret = true;
					controlType = MUSIC_PRE;
				}
				else if (re.equalsIgnoreCase(state_next))
				{
					ret = true;
					controlType = MUSIC_NEXT;
				}
				else if (re.equalsIgnoreCase(state_query))
				{
					ret = true;
					controlType = MUSIC_QUERY;
				}
			}
		}
		return ret;
	}

	public byte getControlType()
	{
		// Meaningful only after compareContent has returned true for the current frame.
		return controlType;
	}

	public void setTrackName(String trackName)
	{
		this.trackName = trackName;
	}

	public void setArtistName(String artistName)
	{
		this.artistName = artistName;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public void setPlaying(boolean playing)
	{
		this.playing = playing;
	}

	public void setPosition(long position)
	{
		this.position = position;
	}
}
