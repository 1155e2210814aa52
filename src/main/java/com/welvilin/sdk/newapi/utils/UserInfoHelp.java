/*
 * Encrypts the account and password of UserInfo objects with a 3DES key and stores lists of them
 * as Java-serialized files in external storage's public ringtones directory. The key is itself
 * serialized to the file at getPath("a.a") and is created on the first encryption when it can't be
 * read. saveUserInfoList encrypts copies of the entries before writing the list. getUserInfoList
 * reads the list back and decrypts each entry in place, so both directions need the same key file.
 * Every deserialization goes through SavedObjectInputStream, which resolves only listed class
 * names.
 */
package com.welvilin.sdk.newapi.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.welvilin.sdk.newapi.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 对象序列化
 */
public class UserInfoHelp {


    /**
     * 加密账号和密码，密钥无法生成或保存时返回null
     */
    public static UserInfo getEncryptUserInfo(UserInfo data) {
        //获取密钥
        SecretKey secretKey = readKey(getPath("a.a"));
        //判断密钥存在  +不存在即创建
        if (secretKey == null) {
            // A new key is generated only when none could be read from the key file.
            secretKey = get3DESKey();
            //密钥没有保存下来时不加密，否则数据再也无法解密
            if (secretKey == null || !saveKey(secretKey, getPath("a.a"))) {
                return null;
            }
        }
        //加密password
        byte[] passwordEncrpt = encrypt3DES(data.getPassword(), secretKey);
        // Base64.DEFAULT inserts line breaks, and Base64.decode in decodeField accepts them.
        String passwordEncoder = passwordEncrpt == null ? null : Base64.encodeToString(passwordEncrpt, Base64.DEFAULT);
        data.setPassword(passwordEncoder);
        //加密account
        byte[] accountEncrpt = encrypt3DES(data.getAccount(), secretKey);
        String accountEncoder = accountEncrpt == null ? null : Base64.encodeToString(accountEncrpt, Base64.DEFAULT);
        data.setAccount(accountEncoder);
        // The argument is modified and returned as the same object.
        return data;
    }

    /**
     * 解密账号和密码
     */
    public static UserInfo getDecoderUserinfo(UserInfo data) {
        // Decrypts in place, and each field reads the key file again.
        String account = decodeField(data.getAccount());
        String passwrod = decodeField(data.getPassword());
        data.setAccount(account);
        data.setPassword(passwrod);

        return data;
    }

    /**
     * Null or empty input is returned as is. Without a readable key, the Base64 text is returned
     * unchanged, and a failed decryption returns null.
     */
    private static String decodeField(String data) {
        if (!TextUtils.isEmpty(data)) {
            SecretKey secretKey = readKey(getPath("a.a"));
            if (secretKey != null) {
                //base64解码
                byte[] passwordByte = Base64.decode(data.getBytes(), Base64.DEFAULT);
                //密钥解密
                data = decoder3DES(passwordByte, secretKey);
            }
        }
        return data;

    }

    /**
     * 保存序列化的用户信息
     */
    public static boolean saveUserInfoList(List<UserInfo> list, String fileName) {
        // Stops at the first entry that can't be encrypted and returns false without writing the
        // file.
        List<UserInfo> encrptList = new ArrayList<>();
        for (UserInfo userInfo : list) {
            //加密副本，调用方的对象保持明文
            UserInfo copy = new UserInfo();
            copy.setAccount(userInfo.getAccount());
            copy.setPassword(userInfo.getPassword());
            UserInfo encrypted = getEncryptUserInfo(copy);
            if (encrypted == null) {
                return false;
            }
            encrptList.add(encrypted);
        }
        boolean isSuc = true;
        try {
            //将List序列化并写入文件
            FileOutputStream fos = new FileOutputStream(getPath(fileName));
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(encrptList);
            oos.flush();
            oos.close();
            isSuc = true;
        } catch (Exception e) {
            Log.d("写入失败", e.toString());
            isSuc = false;
        }
        return isSuc;
    }

    /**
     * 读取序列化的userInfo数据并解密
     */
    public static List<UserInfo> getUserInfoList(String fileName) {
        final List<UserInfo> array = new ArrayList<>();
        try {
            final String path = getPath(fileName);
            if (!TextUtils.isEmpty(path)) {
                // path is null only for an empty fileName. A missing file throws
                // FileNotFoundException, which is caught, so the method returns an empty list.
                ObjectInputStream ois = new SavedObjectInputStream(new FileInputStream(path));
                List<UserInfo> ls = (List<UserInfo>) ois.readObject();
                for (UserInfo userInfo : ls) {
                    array.add(getDecoderUserinfo(userInfo));
                }
                ois.close();
            }
        } catch (Exception e) {
            Log.e("读取失败:", e.toString());
        }
        return array;
    }

    /**
     * 保存key
     */
    public static boolean saveKey(SecretKey secretKey, String path) {
        boolean isSuc = true;
        try {
            //将key序列化并写入文件
            FileOutputStream fos = new FileOutputStream(path);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(secretKey);
            oos.flush();
            oos.close();
            isSuc = true;
        } catch (Exception e) {
            Log.d("测试", e.toString());
            isSuc = false;
        }
        return isSuc;
    }


    /**
     * 读取加密的key
     */
    public static SecretKey readKey(String path) {
        SecretKey data = null;
        //读取序列化key
        try {
            // A missing or unreadable key file gives null, and getEncryptUserInfo treats null as a
            // signal to create a new key.
            ObjectInputStream ois = new SavedObjectInputStream(new FileInputStream(path));
            data = (SecretKey) ois.readObject();
            ois.close();
        } catch (Exception e) {
            Log.d("测试:读取key:", e.toString());
        }
        return data;
    }


    /**
     * Resolves the name under the public ringtones directory. If that name is an existing
     * directory, it looks inside for a file of the same name, so "x" becomes ".../x/x". A missing
     * file is only logged, and the path is still returned so writers can create it. An empty name
     * gives null.
     */
    public static String getPath(String FileName) {
        String path = null;
        if (!TextUtils.isEmpty(FileName)) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), FileName);
            if (file.exists() && file.isDirectory()) {
                file = new File(file, FileName);
            }
            if (!file.isFile()) {
                TorviDorSdkLog.d(FileName + "文件不存在");
            }
            path = file.getPath();
        }
        return path;
    }


    /**
     * 获得密钥
     *
     * @return secretKey
     */
    public static SecretKey get3DESKey() {
        SecretKeyFactory secretKeyFactory;
        SecretKey secretKey = null;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("DESede");
            // 168 is the standard three-key DESede size; any failure below makes the method return
            // null.
            keyGenerator.init(168);
            secretKey = keyGenerator.generateKey();
            byte[] key = secretKey.getEncoded();
            // The generated key's bytes are passed through DESedeKeySpec and SecretKeyFactory, so
            // the stored key comes from the factory.
            DESedeKeySpec desedeKeySpec = new DESedeKeySpec(key);
            secretKeyFactory = SecretKeyFactory.getInstance("DESede");
            secretKey = secretKeyFactory.generateSecret(desedeKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("测试", e.toString());
            secretKey = null;
        }
        return secretKey;
    }

    /**
     * 加密
     *
     * @param src 明文
     */
    private static byte[] encrypt3DES(String src, SecretKey key) {
        //加密结果
        byte[] result = null;

        try {
            // Must match the transformation in decoder3DES. PKCS5 pads to 8-byte blocks, so 5
            // UTF-8 bytes encrypt to 8 bytes and 8 bytes encrypt to 16.
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            result = cipher.doFinal(src.getBytes("utf-8"));
        } catch (Exception e) {
            System.out.println("加密出错：" + e.getMessage());
        }

        return result;
    }


    /**
     * 解密
     *
     * @param bytes 密文
     */
    private static String decoder3DES(byte[] bytes, SecretKey secretKey) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            System.out.println(2);
            // A different key or corrupted bytes usually fail the padding check here, and the
            // method then returns null.
            byte[] finalResult = cipher.doFinal(bytes);
            System.out.println(3);
            result = new String(finalResult, "utf-8");
        } catch (Exception e) {
            System.out.println("解密出错:" + e.getMessage());
        }
        return result;
    }

    /**
     * 只还原本类写入的类型（账号列表和密钥），其他类型一律拒绝
     */
    private static class SavedObjectInputStream extends ObjectInputStream {
        /**
         * The names cover the list file (ArrayList, UserInfo) and the key file (SecretKeySpec,
         * KeyRep, its Type enum and Enum); "[B" is byte[].
         */
        private static final List<String> SAVED_CLASSES = Arrays.asList("java.util.ArrayList",
                UserInfo.class.getName(), "javax.crypto.spec.SecretKeySpec", "java.security.KeyRep",
                "java.security.KeyRep$Type", "java.lang.Enum", "[B");

        SavedObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Any other class name is rejected before it is loaded. readKey and getUserInfoList
            // catch the exception and return null or the entries read so far.
            if (!SAVED_CLASSES.contains(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "not a saved type");
            }
            return super.resolveClass(desc);
        }
    }
}
