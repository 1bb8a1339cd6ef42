/*
 * Holds one fax recipient from a phone book: a name, its reading, the chosen send number and a
 * list of PhoneNumInfo entries, each flagged as sendable to the device or not. Both constructors
 * pass raw numbers through getPhoneNumInfoList, which swaps the caller's pause string for a comma
 * and applies the character, digit, last-log and dial prefix checks according to the display mode.
 * getFixedSendNum then turns sendNum into the dial string with the device's pause character. Each
 * instance gets a random UUID at construction, and it is Serializable together with its nested
 * entries.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxPhoneNumbersActivity;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * ファックス送信 電話帳情報
 */
public class FaxTxPhoneBookInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * アンドロイドの電話帳の休止を表す文字列
	 */
    public static final String ANDROID_PAUSE_STRING = ",";
    /**
     * ブラザー独自の休止を表す文字列
     */
    public static final String BROTHER_PAUSE_STRING = "-";


	/**
	 * 電話番号種別
	 */
	public static enum FaxTxPhoneType{
		/**
		 * スマホ電話帳情報
		 */
		InPhone,
		/**
		 * 機器内電話帳情報
		 */
		InMFC,
		/**
		 * 手入力電話帳情報
		 */
		HandInput,
	}

	/** 種別 */
    @Getter @Setter
	private FaxTxPhoneType type;
	/** 名前 */
	@Getter
	final String name;
	/** フリガナ */
	@Getter
	final String phoneticName;

	/** 電話番号 */
	@Getter @Setter @NonNull
	private String sendNum = "";

	/** 電話番号情報リスト */
	@Getter
	final ArrayList<PhoneNumInfo> numsList;

	/** 電話帳情報生成時に作るユニークIDを保持する */
	@Getter @Accessors(prefix = "")
    private UUID uuid;

	/**
	 * ヘッダをマージした送信番号を取得<br>
	 * [ヘッダ-電話番号] の形式で返す。<br>
	 *
	 * @param strHeader ヘッダ
	 * @return ヘッダをマージ済み送信番号
	 */
	public String getFixedSendNum(String strHeader){
		//記号を除去
		String ret = sendNum.replaceAll("[^0-9#\\*!,]", "");
		//電話機ではカンマ休止
		ret = ret.replace(ANDROID_PAUSE_STRING, BROTHER_PAUSE_STRING);

		// Example: sendNum "03 (1234),5" with header "9" is stripped to "031234,5", the comma
		// pause becomes "-", giving "9-031234-5"; a null or empty header leaves "031234-5".
		if (strHeader != null && !strHeader.equals("")){
			ret = strHeader + BROTHER_PAUSE_STRING + ret;
		}
		return ""+ ret;
	}


	/**
	 * FaxTxPhoneBookInfo クラスの新しいインスタンスを初期化します
	 * @param mode 電話帳モード
	 * @param prefix ブラザーダイアルプレフィックス
	 * @param name 名称
	 * @param nums NUM複数
	 * @param strReading フリガナ
	 * @param strPauseString 置換される休止
	 */
    public FaxTxPhoneBookInfo(FaxTxPhoneNumbersActivity.PhoneBookDispMode mode,
                              OidFactory.BrDialPrefix prefix,
                              String name,
                              ArrayList<String> nums,
                              String strReading,
                              String strPauseString ) {

		this.name = name;
        this.phoneticName = strReading;
        this.numsList = PhoneNumInfo.getPhoneNumInfoList(mode,prefix,nums,name,strPauseString);
        // A fresh random UUID per instance, so two entries with the same name and numbers can
        // still be told apart.
        uuid = UUID.randomUUID();
    }

    /**
     * FaxTxPhoneBookInfo クラスの新しいインスタンスを初期化します
     * @param prefix ブラザーダイアルプレフィックス
     * @param name 名称
     * @param num NUM
     * @param strReading フリガナ
     * @param strPauseString 置換される休止
     */
    public FaxTxPhoneBookInfo( OidFactory.BrDialPrefix prefix, String name, String num, String strReading, String strPauseString ) {

        this.name = name;
        this.phoneticName = strReading;
        ArrayList<String> numArray = new ArrayList<>();
        numArray.add(num);
        // The single-number form always uses the SendMainActivity mode, so the InDevice rules
        // below never apply to it; it also takes num as sendNum.
        this.numsList = PhoneNumInfo.getPhoneNumInfoList( FaxTxPhoneNumbersActivity.PhoneBookDispMode.SendMainActivity ,prefix,numArray,name,strPauseString );

        this.sendNum = num;
        uuid = UUID.randomUUID();
    }

    /**
     * 電話番号情報クラス
     */
    public static class PhoneNumInfo implements Serializable{
		private static final long serialVersionUID = 2L;

        public PhoneNumInfo(String num) {
			this.num = num;
		}
		/** 選択状態 */
		@Getter @Setter
		boolean isSelected = false;
		/** 機器送信可否フラグ */
		@Getter @Setter
		private boolean ableToSendToDevice = true;
		/** 電話番号 */
		@Getter
		String num;


		/**
		 * 電話番号情報リストを取得します
		 * @param mode 電話帳モード
		 * @param prefix ブラザーダイアルプレフィックス
		 * @param nums NUM複数
		 * @param name 名称 「最終ログ」はブラザーダイアルプレフィックスによらず、送信不可とするため
		 * @param strPauseString 置換される休止
		 * @return 電話番号情報リスト
		 */
		static ArrayList<PhoneNumInfo> getPhoneNumInfoList(
                FaxTxPhoneNumbersActivity.PhoneBookDispMode mode, OidFactory.BrDialPrefix prefix,
                ArrayList<String> nums, String name, String strPauseString) {
			ArrayList<PhoneNumInfo> numList = new ArrayList<PhoneNumInfo>();

			for (String strNum : nums) {
                // Null numbers are dropped, so the result can be shorter than nums.
                if (strNum == null) {
                    continue;
                }

                //送信番号設定
				strNum = "" + strNum.replace(strPauseString,ANDROID_PAUSE_STRING);
				PhoneNumInfo pnInfo = new PhoneNumInfo(strNum);
				pnInfo.setAbleToSendToDevice(true);
				// 送信可否チェック
				if (judgeFaxNumIsSendable(strNum) == false) {
					pnInfo.setAbleToSendToDevice(false);
				}
				// A number made only of allowed symbols, such as "--", passes the character check
				// but has no digit and is marked unsendable.
				if (Pattern.compile("[0-9]").matcher(strNum).find() == false) {
					pnInfo.setAbleToSendToDevice(false);
				}
				// 最終ログの場合は送信不可
				if( name.equals("last_content") && strNum.equals("-1")) {
					pnInfo.setAbleToSendToDevice(false);
				}

				// プレフィックス Always の場合、InDevice モードでは「!」で始まるNUMは送信不可
				if( prefix.equals(OidFactory.BrDialPrefix.Always)) {
					if( mode.equals(FaxTxPhoneNumbersActivity.PhoneBookDispMode.InDevice)
							&& strNum.startsWith("!") == true){
						pnInfo.setAbleToSendToDevice(false);
					}

				// 電話番号に設定されている値でブラザーダイアルプレフィックス対応
				}else if( prefix.equals(OidFactory.BrDialPrefix.On))
				{
					// With prefix On in InDevice mode, a number beginning with "!" is rebuilt with
					// every "!" removed as a new entry whose flag is true, so earlier checks do
					// not carry over; any other number is marked unsendable.
					if( mode.equals(FaxTxPhoneNumbersActivity.PhoneBookDispMode.InDevice)){
						// 「!」を除いた番号で作り直す
						if( strNum.startsWith("!") ) {
							pnInfo = new PhoneNumInfo("" + strNum.replace("!",""));
						}else{
							pnInfo.setAbleToSendToDevice(false);
						}
					}
				}else if( prefix.equals(OidFactory.BrDialPrefix.Off) ){
					// InDevice モードで「!」で始まるNUMは送信不可
					if( mode.equals(FaxTxPhoneNumbersActivity.PhoneBookDispMode.InDevice)
							&& strNum.startsWith("!") == true){
						pnInfo.setAbleToSendToDevice(false);
					}

				}else{
                    //その他のプレフィックスの場合
					if( mode.equals(FaxTxPhoneNumbersActivity.PhoneBookDispMode.InDevice)){
                        pnInfo.setAbleToSendToDevice(false);
                    }
				}

                numList.add(pnInfo);
            }
			return numList;
		}
	}


    /**
     * 送信番号が送付可能番号かどうかを判定します<br>
     * 以下の文字のみで構成されていれば送付可能<br>
     * ・('0'-'9')       アラビア数字<br>
     * ・('!')       エクスクラメーション<br>
     * ・('#')       シャープ<br>
     * ・('*')       アスタリスク<br>
     * ・(',')       カンマ<br>
     * ・('/')       スラッシュ<br>
     * ・('(')       左カッコ "("<br>
     * ・(')')       右カッコ ")"<br>
     * ・('.')       ドット<br>
     * ・('-')       ハイフン<br>
     * ・(' ')       空白<br>
     * @param strSendNum 送信番号
     * @return 送付可能ならtrue
     */
    public static boolean judgeFaxNumIsSendable(String strSendNum) {
        // find() succeeds on the first character outside the allowed set, so the result is true
        // only when there is none: "03-1234 #5" passes, "03a" fails, and an empty string passes.
        Pattern pattern = Pattern.compile(".*[^0-9!,#/\\*\\(\\)\\.\\-\\s]");
        Matcher matcher = pattern.matcher(strSendNum);
        return !matcher.find();
    }
}
