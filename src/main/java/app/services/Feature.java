/*
 * Parcelable description of an API feature as a name and a version, written with SafeParcelWriter
 * and read back by FeatureCreator. The version is held two ways, as a deprecated int versionCode
 * and as a long versionValue. getVersion prefers versionValue unless it is -1, and equals,
 * hashCode and toString all go through getName and getVersion.
 */
package app.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class Feature extends AbstractSafeParcelable {
    public static final Parcelable.Creator<Feature> CREATOR = new FeatureCreator();
    private final String name;
    @Deprecated
    private final int versionCode;
    private final long versionValue;

    public Feature(String name, int version, long versionValue) {
        this.name = name;
        this.versionCode = version;
        this.versionValue = versionValue;
    }

    public Feature(String name, long versionValue) {
        this.name = name;
        this.versionValue = versionValue;
        // -1 marks versionCode as unused; getVersion reads versionValue instead.
        this.versionCode = -1;
    }

    public String getName() {
        return this.name;
    }

    public long getVersion() {
        // Feature("x", 3, -1L) reports version 3, while Feature("x", 5L) reports 5.
        return this.versionValue == -1L ? this.versionCode : this.versionValue;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof Feature)) {
            return false;
        }
        Feature feature = (Feature) o;
        // Two features are equal when their versions match and their names are either equal, or
        // both null. A non-null name that differs from the other name always gives false.
        return (getName() == null || !getName().equals(feature.getName())) ? getName() == null && feature.getName() == null && getVersion() == feature.getVersion() : getVersion() == feature.getVersion();
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(getName(), getVersion());
    }

    @Override
    public final String toString() {
        Objects.ToStringHelper helper = Objects.toStringHelper(this);
        helper.add("name", getName());
        helper.add("version", getVersion());
        return helper.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, getName(), false);
        SafeParcelWriter.writeInt(dest, 2, this.versionCode);
        SafeParcelWriter.writeLong(dest, 3, getVersion());
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
