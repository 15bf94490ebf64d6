/*
 * Maps numeric Atol model ids to RegisterConfig objects. A nested enum lists each supported model
 * with the manufacturer name, model name and id, and the static methods turn one entry or all of
 * them into configs whose last constructor argument is fixed at 0. Lookup is a linear scan of the
 * enum, so an unknown id yields null rather than an exception.
 */
package ru.zalnera.cashregister.commons.kkt.atol.register;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.List;

import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;

public class AtolCashRegisterConfigHolder {

    /**
     * Each constant ties a model name to the id used for lookup; ids must stay unique, since
     * getById returns the first match in declaration order.
     */
    enum RegisterModel {
        // Models sorted by name
        ATOL_1F(Manufacturer.ATOL.getName(), "Атол-1Ф", 93),
        ATOL_11F(Manufacturer.ATOL.getName(), "Атол-11Ф", 67),
        ATOL_15F(Manufacturer.ATOL.getName(), "Атол-15Ф", 78),
        ATOL_20F(Manufacturer.ATOL.getName(), "Атол-20Ф", 81),
        ATOL_22F(Manufacturer.ATOL.getName(), "Атол-22Ф", 63),
        ATOL_25F(Manufacturer.ATOL.getName(), "Атол-25Ф", 57),
        ATOL_27F(Manufacturer.ATOL.getName(), "Атол-27Ф", 87),
        ATOL_30F(Manufacturer.ATOL.getName(), "Атол-30Ф", 61),
        ATOL_50F(Manufacturer.ATOL.getName(), "Атол-50Ф", 80),
        ATOL_52F(Manufacturer.ATOL.getName(), "Атол-52Ф", 64),
        ATOL_55F(Manufacturer.ATOL.getName(), "Атол-55Ф", 62),
        ATOL_77F(Manufacturer.ATOL.getName(), "Атол-77Ф", 69),
        ATOL_90F(Manufacturer.ATOL.getName(), "Атол-90Ф", 72),
        ATOL_91F(Manufacturer.ATOL.getName(), "Атол-91Ф", 82),
        ATOL_92F(Manufacturer.ATOL.getName(), "Атол-92Ф", 84);

        public final String manufacturer;
        public final String modelName;
        public final int id;

        RegisterModel(String manufacturer, String modelName, int id) {
            this.manufacturer = manufacturer;
            this.modelName = modelName;
            this.id = id;
        }

        /**
         * Joins manufacturer and model with a single space, e.g. the Atol manufacturer name
         * followed by "Атол-1Ф".
         */
        public String getDisplayName() {
            return manufacturer + " " + modelName;
        }

        /**
         * Scans every constant; returns null when no id matches.
         */
        public static RegisterModel getById(int id) {
            for (RegisterModel model : RegisterModel.values()) {
                if (model.id == id) {
                    return model;
                }
            }
            return null;
        }

        public static RegisterModel[] getModels() {
            return RegisterModel.values();
        }
    }

    /**
     * Returns null for an unknown id, so callers must check the result before using it.
     */
    public static RegisterConfig getById(int id) {
        final RegisterModel model = RegisterModel.getById(id);

        if (model != null) {
            return new RegisterConfig(
                    model.manufacturer,
                    model.modelName,
                    model.id,
                    0
            );
        } else {
            return null;
        }
    }

    /**
     * Builds one config per constant in declaration order, filled the same way as in getById.
     */
    public static List<RegisterConfig> getAllConfigs() {
        return Stream.of(RegisterModel.getModels())
                .map(model -> new RegisterConfig(
                        model.manufacturer,
                        model.modelName,
                        model.id,
                        0
                ))
                .collect(Collectors.toList());
    }
}
