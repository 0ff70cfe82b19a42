package com.lannovel.tms.stq.model.inputdao;

import java.io.Serializable;
import java.util.List;

/**
 * Functional check report, posted by the scanner app to the local report server or built from the
 * manual answers: {"report": {"device_info": [{"key": "...", "value": "..."}],
 * "tests_performed": [{"key": "...", "value": "..."}]}}. Passed between components as an extra.
 */
public class NanoLannovelXReport implements Serializable {
    private NanoSubLannovelReport report;

    public NanoSubLannovelReport getReport() {
        return report;
    }

    public void setReport(NanoSubLannovelReport report) {
        this.report = report;
    }

    public static class NanoSubLannovelReport implements Serializable {
        private List<Key_value> device_info;
        private List<Key_value> tests_performed;

        public void setDevice_info(List<Key_value> device_info) {
            this.device_info = device_info;
        }

        public List<Key_value> getTests_performed() {
            return tests_performed;
        }

        public void setTests_performed(List<Key_value> tests_performed) {
            this.tests_performed = tests_performed;
        }
    }

    public static class Key_value implements Serializable {
        private String key;
        private String value;

        public Key_value(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
