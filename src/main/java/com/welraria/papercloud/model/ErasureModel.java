/*
 * Holds a DiscernModel, fixed at construction and with no setter, plus two int flags, isFiltration
 * and isErasure. Both flags start at 0 and change only through their setters.
 */
package com.welraria.papercloud.model;

public class ErasureModel {

    private DiscernModel discernModel;

    private int isFiltration = 0;
    private int isErasure = 0;

    public ErasureModel(DiscernModel discernModel) {
        this.discernModel = discernModel;
    }

    public int getIsFiltration() {
        return isFiltration;
    }

    public void setIsFiltration(int isFiltration) {
        this.isFiltration = isFiltration;
    }

    public int getIsErasure() {
        return isErasure;
    }

    public void setIsErasure(int isErasure) {
        this.isErasure = isErasure;
    }

    public DiscernModel getDiscernModel() {
        return discernModel;
    }
}
