/*
 * Parcelable holder for a large set of public settings, read and written directly by callers:
 * boolean flags, int counters, two RectF values, a scale, ratio and alpha, a video width and
 * height, a quality value, and three strings. writeToParcel sends every instance field through a
 * Parcel in one fixed order that differs from the declaration order. readFromParcel reads them
 * back in that same order, so the two methods must change together. CREATOR builds a default
 * instance and lets readFromParcel overwrite each field. The field defaults therefore only matter
 * for objects created directly.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils.dialog;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.config.values.DefaultValues;

public class ConfigData implements Parcelable {

	/**
	 * Static, so it is not part of the parcel. It only re-exposes the DefaultValues constant.
	 */
	@Deprecated
	public static final String DEFAULT_URL_KEY = DefaultValues.defaultUrlKey;

	
	/**
	 * Initial value lasts only until readFromParcel. On the wire this string comes late, just
	 * after flagB0.
	 */
	public String dataUrl = "http://files.example/filemanage2/public/filemanage/file/appData";
	/**
	 * Can be null; Parcel.writeString and readString carry null through, so a null label comes
	 * back as null.
	 */
	public String label = null;
	public boolean flagC = false;
	public boolean flagD = false;
	public boolean flagE = false;
	public boolean flagF = true;
	public boolean flagG = true;
	public boolean flagH = true;
	public boolean flagI = true;
	public boolean flagJ = true;
	public boolean flagK = true;
	public boolean flagL = true;
	public boolean flagM = true;
	
	public boolean flagP = true;
	public boolean flagQ = true;
	public boolean flagR = true;
	public boolean flagS = true;
	public boolean flagT = true;
	public boolean flagU = true;
	public boolean flagV = true;
	
	public boolean flagW = true;
	public boolean flagX = true;
	public boolean flagY = true;
	public boolean flagZ = true;
	
	public boolean flagAUpper = true;
	public boolean flagBUpper = true;
	public boolean flagCUpper = true;
	public boolean flagDUpper = true;
	public boolean flagEUpper = true;
	
	@Deprecated
	public boolean deprecatedFlag = true;
	public boolean flagGUpper = true;
	public boolean flagHUpper = true;
	
	/**
	 * Defaults 0, 0, 0, 1 and 3 apply only to new objects. The five values travel as consecutive
	 * ints right after flagBUpper.
	 */
	public int countI=0, countJ=0, countK=0, countL=1, countM=3;
	
	public boolean flagN = true;
	public boolean flagO = true;
	public boolean flagPUpper = false;
	public boolean flagQUpper = false;
	/**
	 * Non-null by default, but readFromParcel replaces it with the RectF that readParcelable
	 * returns. After a read it is a new object, not the original instance.
	 */
	public RectF rect = new RectF();
	public float scale = 0.0f;
	public boolean flagTUpper = false;
	public boolean flagUUpper = false;
	public boolean flagVUpper = false;
	public boolean flagWUpper = false;
	public boolean flagXUpper = true;
	public boolean flagYUpper = false;
	
	public int countZ = 0;
	public int countA0 = 0;
	public int countB0 = 0;
	public int countC0 = 0;
	
	public boolean flagD0 = false;
	public boolean flagE0 = false;
	public boolean flagF0 = false;
	public boolean flagG0 = true;
	
	public boolean flagH0 = false;
	public boolean hwCodeEnabled = true;
	public boolean watermarkEnabled = false;
	public RectF cropBounds = new RectF();
	public double ratio = 0.0;
	/**
	 * Default 25. It is serialized as an int between flagEUpper and deprecatedFlag, apart from the
	 * other ints.
	 */
	public int quality = 25;
	public int videoWidth = 0;
	public int videoHeight = 0;
	public int countP0 = 0;
	public int countQ0 = 0;
	public int countR0 = 0;
	public int countS0 = 0;
	public boolean flagT0 = false;
	public float alpha = 0.0f;
	public int countV0 = 0;
	public boolean flagW0 = true;
	public boolean flagX0 = true;
	public boolean flagY0 = false;
	public boolean flagZ0 = false;
	
	/**
	 * Starts as an empty string rather than null.
	 */
	public String text = "";
	
	public boolean flagB0 = true;
	public int countC0Alt = 0;
	public boolean flagD0Alt = true;
	
	public boolean flagE0Alt = false;
	
	@Override
	public int describeContents() {
		// Zero because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean takes one byte, 1 for true and 0 for false. The sequence below is the wire
		// format and begins with flagS, flagU and flagT, not with the first declared field.
		dest.writeByte(flagS ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagU ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagT ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeString(label);
		
		dest.writeByte(flagC ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagD ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagE ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagF ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagG ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagH ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagI ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagJ ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagK ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagL ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagM ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagP ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagQ ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagV ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagW ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagX ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagY ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagZ ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagAUpper ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagBUpper ? (byte) 0x1 : (byte) 0x0);
		
		// Five ints in a row. Reordering or dropping one shifts every later read in
		// readFromParcel.
		dest.writeInt(countI);
		dest.writeInt(countJ);
		dest.writeInt(countK);
		dest.writeInt(countL);
		dest.writeInt(countM);
		dest.writeByte(flagN ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagO ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagPUpper ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagQUpper ? (byte) 0x1 : (byte) 0x0);
		// writeParcelable stores the class name ahead of the rectangle data, which is why the
		// reader supplies a class loader.
		dest.writeParcelable(rect, flags);
		dest.writeFloat(scale);
		
		dest.writeByte(flagTUpper ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagUUpper ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagVUpper ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagWUpper ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagXUpper ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagYUpper ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeInt(countZ);
		dest.writeInt(countA0);
		dest.writeInt(countB0);
		dest.writeInt(countC0);
		
		dest.writeByte(flagD0 ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagE0 ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagF0 ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagG0 ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagH0 ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(hwCodeEnabled ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(watermarkEnabled ? (byte) 0x1 : (byte) 0x0);
		
		// cropBounds is written as a parcelable, followed by the double ratio and then seven ints.
		dest.writeParcelable(cropBounds, flags);
		dest.writeDouble(ratio);
		dest.writeInt(videoWidth);
		dest.writeInt(videoHeight);
		dest.writeInt(countP0);
		dest.writeInt(countQ0);
		dest.writeInt(countR0);
		dest.writeInt(countS0);
		dest.writeInt(countV0);
		
		dest.writeByte(flagT0 ? (byte) 0x1 : (byte) 0x0);
		dest.writeFloat(alpha);
		dest.writeByte(flagX0 ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagY0 ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeString(text);
		dest.writeByte(flagZ0 ? (byte) 0x1 : (byte) 0x0);
		dest.writeInt(countC0Alt);
		
		dest.writeByte(flagD0Alt ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagE0Alt ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagW0 ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagB0 ? (byte) 0x1 : (byte) 0x0);
		
		// dataUrl, flagCUpper and flagR appear here near the end, far from their declarations. The
		// reader takes them at the same position.
		dest.writeString(dataUrl);
		dest.writeByte(flagCUpper ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagR ? (byte) 0x1 : (byte) 0x0);
		
		dest.writeByte(flagDUpper ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagEUpper ? (byte) 0x1 : (byte) 0x0);
		dest.writeInt(quality);
		
		// These three bytes end the stream. A new field must be appended at the same point in both
		// methods.
		dest.writeByte(deprecatedFlag ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagGUpper ? (byte) 0x1 : (byte) 0x0);
		dest.writeByte(flagHUpper ? (byte) 0x1 : (byte) 0x0);
	}

	public static final Parcelable.Creator<ConfigData> CREATOR = new Parcelable.Creator<ConfigData>() {
		public ConfigData createFromParcel(Parcel in) {
			// Starts from field defaults, but readFromParcel then overwrites every instance field.
			ConfigData configData = new ConfigData();
			return configData.readFromParcel(in);
		}

		// Standard Creator array factory; the slots start as null.
		public ConfigData[] newArray(int size) {
			return new ConfigData[size];
		}
	};

	/**
	 * Consumes values in exactly the order writeToParcel produced them and returns this so CREATOR
	 * can hand it back directly. Calling it on an existing object replaces all of that object's
	 * state.
	 */
	public ConfigData readFromParcel(Parcel in) {
		// Bytes up to flagT0 are tested with != 0, so any nonzero byte reads as true.
		flagS = in.readByte() != 0x0;
		
		flagU = in.readByte() != 0x0;
		flagT = in.readByte() != 0x0;
		
		label = in.readString();
		
		flagC = in.readByte() != 0x0;
		flagD = in.readByte() != 0x0;
		flagE = in.readByte() != 0x0;
		
		flagF = in.readByte() != 0x0;
		
		flagG = in.readByte() != 0x0;
		flagH = in.readByte() != 0x0;
		
		flagI = in.readByte() != 0x0;
		flagJ = in.readByte() != 0x0;
		flagK = in.readByte() != 0x0;
		
		flagL = in.readByte() != 0x0;
		flagM = in.readByte() != 0x0;
		
		flagP = in.readByte() != 0x0;
		flagQ = in.readByte() != 0x0;
		
		flagV = in.readByte() != 0x0;
		flagW = in.readByte() != 0x0;
		
		flagX = in.readByte() != 0x0;
		flagY = in.readByte() != 0x0;
		
		flagZ = in.readByte() != 0x0;
		flagAUpper = in.readByte() != 0x0;
		
		flagBUpper = in.readByte() != 0x0;
		
		countI = in.readInt();
		countJ = in.readInt();
		countK = in.readInt();
		countL = in.readInt();
		countM = in.readInt();
		flagN = in.readByte() != 0x0;
		
		flagO = in.readByte() != 0x0;
		flagPUpper = in.readByte() != 0x0;
		
		flagQUpper = in.readByte() != 0x0;
		// The RectF class loader resolves the class name that writeParcelable recorded.
		rect = in.readParcelable(RectF.class.getClassLoader());
		
		scale = in.readFloat();
		flagTUpper = in.readByte() != 0x0;
		
		flagUUpper = in.readByte() != 0x0;
		flagVUpper = in.readByte() != 0x0;
		flagWUpper = in.readByte() != 0x0;
		flagXUpper = in.readByte() != 0x0;
		flagYUpper = in.readByte() != 0x0;
		
		countZ = in.readInt();
		countA0 = in.readInt();
		
		countB0 = in.readInt();
		countC0 = in.readInt();
		flagD0 = in.readByte() != 0x0;
		
		flagE0 = in.readByte() != 0x0;
		flagF0 = in.readByte() != 0x0;
		
		flagG0 = in.readByte() != 0x0;
		flagH0 = in.readByte() != 0x0;
		
		hwCodeEnabled = in.readByte() != 0x0;
		watermarkEnabled = in.readByte() != 0x0;
		
		// Same mechanism as rect. The five values after it must be read as double, int, int, int,
		// int to match the writer.
		cropBounds = in.readParcelable(RectF.class.getClassLoader());
		ratio = in.readDouble();
		videoWidth = in.readInt();
		videoHeight = in.readInt();
		countP0 = in.readInt();
		countQ0 = in.readInt();
		countR0 = in.readInt();
		countS0 = in.readInt();
		countV0 = in.readInt();
		flagT0 = in.readByte() != 0x0;
		
		alpha = in.readFloat();
		// From here on, booleans are tested with == 1. writeToParcel only emits 0 or 1, so both
		// tests agree on its output. A byte of 2, however, would read as true above this point and
		// false below it.
		flagX0 = in.readByte() == 0x1;
		flagY0 = in.readByte() == 0x1;
		text = in.readString();
		flagZ0 = in.readByte() == 0x1;
		countC0Alt = in.readInt();
		flagD0Alt = in.readByte() == 0x1;
		flagE0Alt = in.readByte() == 0x1;
		flagW0 = in.readByte() == 0x1;
		flagB0 = in.readByte() == 0x1;
		dataUrl = in.readString();
		flagCUpper = in.readByte() == 0x1;
		flagR = in.readByte() == 0x1;
		flagDUpper = in.readByte() == 0x1;
		flagEUpper = in.readByte() == 0x1;
		
		// quality sits between flagEUpper and deprecatedFlag, mirroring the writer.
		quality = in.readInt();
		
		deprecatedFlag = in.readByte() == 0x1;
		flagGUpper = in.readByte() == 0x1;
		flagHUpper = in.readByte() == 0x1;
		
		return this;
	}

}
