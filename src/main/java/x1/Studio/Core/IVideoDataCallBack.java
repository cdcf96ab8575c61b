/*
 * Callbacks for decoded and raw video frames, LAN search answers, region monitoring, command
 * results and item reads; OnlineService calls OnCallbackFunForLanData on the main thread once for
 * each answer it can parse.
 */
package x1.Studio.Core;

import java.nio.ByteBuffer;

/**
 * 视频数据、局域网搜索等回调
 */
public interface IVideoDataCallBack {

    void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime);

    void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFrame);

    void OnCallbackFunForLanData(String devid, String devType, int hkid, int channel, int stats, String audioType);

    void OnCallbackFunForRegionMonServer(int iFlag);

    void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf);

    void OnCallbackFunForGetItem(byte[] byteArray, int result);
}
