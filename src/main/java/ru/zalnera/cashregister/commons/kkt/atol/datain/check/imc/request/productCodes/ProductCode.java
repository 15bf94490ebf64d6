/*
 * Carries up to three product code strings, egais20, egais30 and furs, under matching JSON keys,
 * plus a type string that getType returns for the JsonBlock contract. Instances are filled through
 * setters or the nested builder and can be ordered by compareTo, which looks only at the three
 * code strings.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.request.productCodes;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.atol.datain.JsonBlock;

public class ProductCode implements JsonBlock, Comparable<ProductCode>
{
    @SerializedName("egais20")
    private String egais20;

    @SerializedName("egais30")
    private String egais30;

    @SerializedName("furs")
    private String furs;

    public void setType(String type){
        this.type = type;
    }

    public void setFurs(String furs){
        this.furs = furs;
    }

    public String getFurs(){
        return furs;
    }

    public void setEgais20(String egais20){
        this.egais20 = egais20;
    }

    public String getEgais20(){
        return egais20;
    }

    public void setEgais30(String egais30){
        this.egais30 = egais30;
    }

    public String getEgais30(){
        return egais30;
    }

	/**
	 * Orders by egais20, then egais30, then furs, and stops at the first that differs. A null
	 * sorts before any non-null string and two nulls count as equal, so an item with only furs set
	 * sorts before one with egais20 set. type takes no part.
	 */
	@Override
	public int compareTo(ProductCode o) {
        if(getEgais20() != null || o.getEgais20() != null){
            if(getEgais20() == null){
                return -1;
            }
            if(o.getEgais20() == null){
                return 1;
            }
            int cmp = getEgais20().compareTo(o.getEgais20());
            if(cmp != 0){
                return cmp < 0
                        ? -1
                        : 1;
            }
        }

        if(getEgais30() != null || o.getEgais30() != null){
            if(getEgais30() == null){
                return -1;
            }
            if(o.getEgais30() == null){
                return 1;
            }
            int cmp = getEgais30().compareTo(o.getEgais30());
            if(cmp != 0){
                return cmp < 0
                        ? -1
                        : 1;
            }
        }

        if(getFurs() != null || o.getFurs() != null){
            if(getFurs() == null){
                return -1;
            }
            if(o.getFurs() == null){
                return 1;
            }
            // The last step returns the String.compareTo value as is, which can lie outside -1..1;
            // for example "A" against "C" gives -2.
            return getFurs().compareTo(o.getFurs());
        }

        return 0;
	}

	public String type;

    @Override
    public String getType() {
        return type;
    }

	public static final class ProductCodeBuilder {
		private ProductCode productCode;

		private ProductCodeBuilder() {
			productCode = new ProductCode();
		}

		public static ProductCodeBuilder aProductCode() {
			return new ProductCodeBuilder();
		}

		public ProductCodeBuilder withType(String type) {
			productCode.setType(type);
			return this;
		}

		public ProductCodeBuilder withEgais20(String egais20) {
			productCode.setEgais20(egais20);
			return this;
		}

		public ProductCodeBuilder withEgais30(String egais30) {
			productCode.setEgais30(egais30);
			return this;
		}

		public ProductCodeBuilder withFurs(String furs) {
			productCode.setFurs(furs);
			return this;
		}

		/**
		 * Builds a new ProductCode carrying the same four values; since all are strings, the two
		 * builders then change independently.
		 */
		public ProductCodeBuilder but() {
			return aProductCode()
					.withType(productCode.getType())
					.withEgais20(productCode.getEgais20())
					.withEgais30(productCode.getEgais30())
					.withFurs(productCode.getFurs());
		}

		public ProductCode build() {
			return productCode;
		}
	}
}
