/*
 * Carries a registration form's values and makes them Parcelable so the form can travel between
 * Android components. Email, password and userType are required; the company, tax, bank and
 * contact fields are optional, and agreeTerms defaults to false. The Parcel constructor reads back
 * the exact sequence that writeToParcel writes, so adding or reordering a field means changing
 * both in step.
 */
package by.cyleza.marketplace.data.models

import android.os.Parcel
import android.os.Parcelable

data class RegisterRequest(
    val email: String,
    val password: String,
    val userType: String,
    val country: String? = null,
    val companyName: String? = null,
    val inn: String? = null,
    val kpp: String? = null,
    val legalAddress: String? = null,
    val bankDetails: String? = null,
    val contactPerson: String? = null,
    val phone: String? = null,
    val wechat: String? = null,
    val agreeTerms: Boolean = false
) : Parcelable {
    /**
     * The first three reads throw on null because those fields are non-null, and agreeTerms is
     * rebuilt from an int where any nonzero value means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeString(userType)
        parcel.writeString(country)
        parcel.writeString(companyName)
        parcel.writeString(inn)
        parcel.writeString(kpp)
        parcel.writeString(legalAddress)
        parcel.writeString(bankDetails)
        parcel.writeString(contactPerson)
        parcel.writeString(phone)
        parcel.writeString(wechat)
        // The flag is written as 1 for true and 0 for false, to match the readInt() != 0 check in
        // the constructor.
        parcel.writeInt(if (agreeTerms) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RegisterRequest> {
        override fun createFromParcel(parcel: Parcel): RegisterRequest = RegisterRequest(parcel)
        override fun newArray(size: Int): Array<RegisterRequest?> = arrayOfNulls(size)
    }
}
