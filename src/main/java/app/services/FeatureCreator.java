/*
 * Rebuilds a Feature from a SafeParcel-framed parcel. It reads the object header to learn where
 * the object ends, then walks field headers up to that end, keeping fields 1 to 3 and skipping any
 * other id. The fields go to the Feature constructor in the order name, versionCode, version.
 */
package app.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back a Feature as Feature.writeToParcel writes it.
 */
final class FeatureCreator implements Parcelable.Creator<Feature> {
    @Override
    public Feature createFromParcel(Parcel in) {
        // end is the absolute data position where this object's bytes stop, so the loop below
        // never reads into whatever follows in the parcel.
        int end = SafeParcelReader.validateObjectHeader(in);
        String name = null;
        int versionCode = 0;
        // -1 is what the Feature gets when the parcel carries no field 3.
        long version = -1L;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: name = SafeParcelReader.createString(in, header); break;
                case 2: versionCode = SafeParcelReader.readInt(in, header); break;
                case 3: version = SafeParcelReader.readLong(in, header); break;
                // Unknown ids are skipped by their encoded size, so a parcel with extra fields
                // still reads.
                default: SafeParcelReader.skipUnknownField(in, header);
            }
        }
        // Checks that the reader stopped exactly at end.
        SafeParcelReader.ensureAtEnd(in, end);
        return new Feature(name, versionCode, version);
    }

    @Override
    public Feature[] newArray(int size) {
        return new Feature[size];
    }
}
