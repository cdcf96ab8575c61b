/*
 * Serializable holder for a set-up device's ID, hkid, video type and audio type, sent back in the
 * devInfo extra of the setup screen's result; only the ID has a getter.
 */
package x.jsw.cam.Bean;

import java.io.Serializable;

/**
 * 设备信息，Wi-Fi配置成功后返回给主界面
 */
public class DevInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String devId;
	private int hkid;
	private String videotype;
	private String audioType;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setHkid(int hkid) {
		this.hkid = hkid;
	}

	public void setVideotype(String videotype) {
		this.videotype = videotype;
	}

	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}
}
