// Stand-in for the vendor framework class, written for this project.
package com.norvevo.passport.common;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.norvevo.database.constant.SystemTools;

/** DES 加解密（DES/ECB/PKCS5Padding，密文为十六进制），密钥取设置 des_key 的前 8 字节 */
public class DesUtils {

	private static final DesUtils INSTANCE = new DesUtils();

	private DesUtils() {
	}

	public static DesUtils getInstance() {
		return INSTANCE;
	}

	public String encrypt(String str) {
		try {
			byte[] d = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException("DES 加密失败", e);
		}
	}

	/** 解密；不是本密钥加密的文本时返回 null */
	public String decrypt(String str) {
		if (str == null || str.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] d = new byte[str.length() / 2];
			for (int i = 0; i < d.length; i++) {
				d[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(d), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher cipher(int mode) throws Exception {
		String key = SystemTools.getInstance().getValue("des_key");
		byte[] k = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
		byte[] k8 = new byte[8];
		System.arraycopy(k, 0, k8, 0, Math.min(8, k.length));
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k8)));
		return c;
	}
}
