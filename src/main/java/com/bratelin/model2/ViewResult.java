/*
 * Carries two lists of HBView, public and private, and moves them between Android components as a
 * Parcelable. writeToParcel writes the public list then the private one, and the Parcel
 * constructor reads them back in that same order, so the two must stay in step.
 */
package com.bratelin.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ViewResult implements Parcelable{

    ArrayList<HBView> viewInPublic = new ArrayList<HBView>();
    ArrayList<HBView> viewInPrivate = new ArrayList<HBView>();


    public ViewResult() {

    }

    public ArrayList<HBView> getViewInPublic() {
        return viewInPublic;
    }

    /**
     * Appends to the existing list rather than replacing it, so repeated calls accumulate entries;
     * a null argument throws NullPointerException.
     */
    public void setViewInPublic(ArrayList<HBView> viewInPublic) {
        this.viewInPublic.addAll(viewInPublic);
    }

    public ArrayList<HBView> getViewInPrivate() {
        return viewInPrivate;
    }

    /**
     * Appends like setViewInPublic.
     */
    public void setViewInPrivate(ArrayList<HBView> viewInPrivate) {
        this.viewInPrivate.addAll(viewInPrivate);
    }

    /**
     * Replaces the initial empty lists with lists rebuilt through HBView.CREATOR.
     */
    private ViewResult(Parcel in) {
        viewInPublic = in.createTypedArrayList(HBView.CREATOR);
        viewInPrivate = in.createTypedArrayList(HBView.CREATOR);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(viewInPublic);
        out.writeTypedList(viewInPrivate);

    }
    public static final Parcelable.Creator<ViewResult> CREATOR = new Parcelable.Creator<ViewResult>() {
        public ViewResult createFromParcel(Parcel in) {
            return new ViewResult(in);
        }

        public ViewResult[] newArray(int size) {
            return new ViewResult[size];
        }
    };
}
