/*
 * Maps integer model ids to a fixed table of Atol register models and turns those models into
 * RegisterConfig objects. The nested enum holds the manufacturer name, model label and id for each
 * model. Both public lookups go through that enum and build each config with the same constructor
 * arguments.
 */
package ru.zalnera.cashregister.domain.kkt.atol;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.List;

import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;

public class AtolCashRegisterConfigHolder {
    /**
     * Each constant pairs the Atol manufacturer name with a model label and an id. No two ids are
     * equal, so a search by id finds at most one model.
     */
    enum RegisterModel {
        ATOL_1F(Manufacturer.ATOL.getName(), "1Ф", 0x5D),
        ATOL_11F(Manufacturer.ATOL.getName(), "11Ф", 0x43),
        ATOL_15F(Manufacturer.ATOL.getName(), "15Ф", 0x4E),
        ATOL_20F(Manufacturer.ATOL.getName(), "20Ф", 0x51),
        ATOL_22F(Manufacturer.ATOL.getName(), "22Ф", 0x3F),
        ATOL_25F(Manufacturer.ATOL.getName(), "25Ф", 0x39),
        ATOL_27F(Manufacturer.ATOL.getName(), "27Ф", 0x57),
        ATOL_30F(Manufacturer.ATOL.getName(), "30Ф", 0x3D),
        ATOL_50F(Manufacturer.ATOL.getName(), "50Ф", 0x50),
        ATOL_52F(Manufacturer.ATOL.getName(), "52Ф", 0x40),
        ATOL_55F(Manufacturer.ATOL.getName(), "55Ф", 0x3E),
        ATOL_77F(Manufacturer.ATOL.getName(), "77Ф", 0x45),
        ATOL_90F(Manufacturer.ATOL.getName(), "90Ф", 0x48),
        ATOL_91F(Manufacturer.ATOL.getName(), "91Ф", 0x52),
        ATOL_92F(Manufacturer.ATOL.getName(), "92Ф", 0x54);

        public final String manufacturer;
        public final String modelName;
        public final int id;

        RegisterModel(String manufacturer, String modelName, int id) {
            this.manufacturer = manufacturer;
            this.modelName = modelName;
            this.id = id;
        }

        /**
         * ATOL_20F, for example, yields the manufacturer name, a space, then "20Ф".
         */
        public String getDisplayName() {
            return manufacturer + " " + modelName;
        }

        /**
         * Checks each model in declaration order and returns the first whose id matches. Any id
         * not in the table, such as 0, gives null.
         */
        public static RegisterModel getById(int id) {
            for (RegisterModel model : getModels()) {
                if (model.id == id) {
                    return model;
                }
            }
            return null;
        }

        /**
         * values() returns a fresh array on each call, so callers cannot reorder the enum's own
         * constants.
         */
        public static RegisterModel[] getModels() {
            return RegisterModel.values();
        }
    }


    /**
     * Passes on null for an unknown id, so callers must check the result. The fourth constructor
     * argument is always 0 here.
     */
    public static RegisterConfig getById(int id) {
        RegisterModel model = RegisterModel.getById(id);
        if (model != null) {
            return new RegisterConfig(model.manufacturer, model.modelName, model.id, 0);
        } else {
            return null;
        }
    }

    /**
     * Builds one config per constant, in declaration order, with the same arguments getById uses.
     */
    public static List<RegisterConfig> getAllConfigs() {
        return Stream.of(RegisterModel.getModels())
                .map(m -> new RegisterConfig(m.manufacturer, m.modelName, m.id, 0))
                .collect(Collectors.toList());
    }
}
