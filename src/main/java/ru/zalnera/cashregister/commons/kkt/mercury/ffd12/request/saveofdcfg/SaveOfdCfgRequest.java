/*
 * Wraps a single Ofd under the JSON key "ofd", so the request body is a one-field object with the
 * settings nested inside. Its builder fills the wrapper the same way OfdBuilder fills an Ofd.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.saveofdcfg;

import com.google.gson.annotations.SerializedName;

public class SaveOfdCfgRequest
{

    @SerializedName("ofd")
    private Ofd ofd;

    public void setOfd(Ofd ofd){
        this.ofd = ofd;
    }

    public Ofd getOfd(){
        return ofd;
    }

    @Override
    public String toString()
    {
        return
                "SaveOfdCfgResponse{" +
                        "ofd = '" + ofd + '\'' +
                        "}";
    }

    public static final class SaveOfdCfgRequestBuilder
    {
        private SaveOfdCfgRequest saveOfdCfgRequest;

        private SaveOfdCfgRequestBuilder()
        {
            saveOfdCfgRequest = new SaveOfdCfgRequest();
        }

        public static SaveOfdCfgRequestBuilder aSaveOfdCfgRequest()
        {
            return new SaveOfdCfgRequestBuilder();
        }

        public SaveOfdCfgRequestBuilder withOfd(Ofd ofd)
        {
            saveOfdCfgRequest.setOfd(ofd);
            return this;
        }

        /**
         * The copy gets a new wrapper but the same Ofd reference, so setters later called on that
         * Ofd show through both requests.
         */
        public SaveOfdCfgRequestBuilder but()
        {
            return aSaveOfdCfgRequest().withOfd(saveOfdCfgRequest.getOfd());
        }

        /**
         * Returns the held wrapper itself, not a copy.
         */
        public SaveOfdCfgRequest build()
        {
            return saveOfdCfgRequest;
        }
    }
}
