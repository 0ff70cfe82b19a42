/*
 * A three-level Gson mapping; the price is read with
 * getGetGradationPriceResponse().getSuccess().getGraditionPrice(), and any level is null when its
 * key is missing.
 */
package com.lannovel.tms.stq.model.outputdao;

import java.io.Serializable;

/**
 * Graded price answer: {"getGradationPriceResponse": {"success": {"graditionPrice": 1500}}}.
 */
public class LannovelXGradationPriceResponseWrapper implements Serializable {
    /**
     * The field name must equal the JSON key, which is why its getter is named
     * getGetGradationPriceResponse.
     */
    private GradationPriceResponse getGradationPriceResponse;

    public GradationPriceResponse getGetGradationPriceResponse() {
        return getGradationPriceResponse;
    }

    public static class GradationPriceResponse implements Serializable {
        private GradationPrice success;

        public GradationPrice getSuccess() {
            return success;
        }
    }

    public static class GradationPrice implements Serializable {
        /** Whole currency units. */
        private Long graditionPrice;

        /**
         * A boxed Long, so it is null when the answer carries no price.
         */
        public Long getGraditionPrice() {
            return graditionPrice;
        }
    }
}
