package com.renrafen.vending.model.singlerow;

import lombok.Getter;

/** A row of the free-vend list: a machine category's icon URL, name and number of free vends. */
@Getter
public class SingleFreeVendWalletListRow {
    private String icon;
    private String name;
    private int number;

    public static class Builder {
        private final SingleFreeVendWalletListRow row = new SingleFreeVendWalletListRow();

        public Builder setIcon(String icon) {
            row.icon = icon;
            return this;
        }

        public Builder setName(String name) {
            row.name = name;
            return this;
        }

        public Builder setNumber(int number) {
            row.number = number;
            return this;
        }

        public SingleFreeVendWalletListRow build() {
            return row;
        }
    }
}
