package com.zentatec.ngx.tile;

import java.util.List;

/**
 * Used to manipulate with the map tiles
 * The tile refers to a part of the map , a piece of geographical zone
 */
public final class SKTileManager {

    /**
     * Shared by every instance; all tile calls below reach the native core through this wrapper's
     * tileCore.
     */
    private static SKTileWrapper wrapper;
    private static volatile SKTileManager instance = null;

    /**
     * Private constructor as a singleton
     */
    private SKTileManager() {

    }

    /**
     * Gets the instance for the SKTileManager.
     *
     * @return the shared instance
     */
    public static SKTileManager getInstance() {
        // The wrapper is created on the first call, so getInstance must run before any tile method
        // uses wrapper.
        if (wrapper == null) {
            wrapper = new SKTileWrapper(new SKTileCore());
        }
        // The class lock guards creation of the single SKTileManager, so every caller gets the
        // same object.
        synchronized (SKTileManager.class) {
            if (instance == null) {
                instance = new SKTileManager();
            }
        }
        return instance;
    }

    /**
     * Gets the existing tile percentage
     *
     * @param longitude       longitude coordinate, in the range [-180, 180]
     * @param latitude        latitude coordinate, in the range [-90, 90]
     * @param tileTypeValue   the tile type integer. Possible values:
     *                        <ul>
     *                        <li>1 - POI tile</li>
     *                        <li>2 - ROAD tile</li>
     *                        <li>4 - SHAPE tile</li>
     *                        <li>8 - TEXT tile</li>
     *                        <li>15 - ALL</li>
     *                        </ul>
     * @param operationTypeID the operation flags, in the range [1, 3]
     * @return the existing tile percentage
     */
    public float getExistingTilePercentage(double longitude, double latitude, int tileTypeValue, int operationTypeID) {
        // Ranges are inclusive, so -180, 180, -90 and 90 pass. Coordinates are narrowed to float
        // before reaching the native call.
        if (longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("Invalid longitude parameter");
        } else if (latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException("Invalid latitude parameter");
        } else if (operationTypeID <= 0 || operationTypeID > 3) {
            throw new IllegalArgumentException("Invalid flags parameter");
        }

        // tileTypeValue is passed through unchecked. The values listed above are single flags or
        // 15 for all of them.
        float percentage = wrapper.tileCore.existingtilespercentage((float) longitude,
                (float) latitude,
                tileTypeValue,
                (short) operationTypeID);
        return percentage;
    }

    /**
     * Gets the specific tile.
     *
     * @param tileType    the tile type integer. Possible values:
     *                    <ul>
     *                    <li>1 - POI tile</li>
     *                    <li>2 - ROAD tile</li>
     *                    <li>4 - SHAPE tile</li>
     *                    <li>8 - TEXT tile</li>
     *                    </ul>
     * @param mapVersion  the map version for which the tile should be determined
     * @param operation   the operation type.  Possible values:
     *                    <ul>
     *                    <li>0 - enumerate the coordinates of a tile in a particular map version</li>
     *                    <li>1 - enumerate and download the coordinates of a tile in a particular map version</li>
     *                    <li>2 - check if a tile exists or not in a particular map version</li>
     *                    <li>3 - check if a tile does not exist in a particular map version</li>
     *                    </ul>
     * @param zoomLevel   the zoom level for which to determine the specific tile
     * @param centerPoint the center point flag passed to the native lib
     * @return the tile content
     */
    public SKTileContent getSpecificTile(SKTileType tileType, int mapVersion, SKOperationType operation,
                                         int zoomLevel, boolean centerPoint) {
        // A null tileType or operation throws NullPointerException from getValue() before the
        // native call is made.
        return wrapper.tileCore.getspecifictile(tileType.getValue(), mapVersion, operation.getValue(), zoomLevel,
                centerPoint);
    }

    /**
     * For a road tile id determines the text tile id which contains the road name
     *
     * @param roadTileID        the road tile id
     * @param operationTypeID   the operation type. Possible values:
     *                          <ul>
     *                          <li>0 - enumerate the coordinates of a tile in a particular map version</li>
     *                          <li>1 - enumerate and download the coordinates of a tile in a particular map version</li>
     *                          <li>2 - check if a tile exists or not in a particular map version</li>
     *                          <li>3 - check if a tile does not exist in a particular map version</li>
     *                          </ul>
     * @param textTileZoomLevel the answer is supposed to be for this zoomlevel
     * @return a string representation of the text tile ID
     */
    public String getTextTileForRoadTile(int roadTileID, SKOperationType operationTypeID, int textTileZoomLevel) {
        // The text tile id comes back as a string exactly as the native lib returns it.
        return wrapper.tileCore.gettexttileforroadtile(roadTileID, operationTypeID.getValue(), textTileZoomLevel);
    }

    /**
     * Gets the tiles for the bounding box defined by minX, minY and maxX, maxY.
     *
     * @param tileType    the tile type integer. Possible values:
     *                    <ul>
     *                    <li>1 - POI tile</li>
     *                    <li>2 - ROAD tile</li>
     *                    <li>4 - SHAPE tile</li>
     *                    <li>8 - TEXT tile</li>
     *                    <li>15 - ALL</li>
     *                    </ul>
     * @param minX        longitude for the left corner of the bounding box
     * @param minY        latitude for the bottom corner of the bounding box
     * @param maxX        longitude for the right corner of the bounding box
     * @param maxY        latitude for the top corner of the bounding box
     * @param operationID the operation type. Possible values:
     *                    <ul>
     *                    <li>0 - enumerate the coordinates of a tile in a particular map version</li>
     *                    <li>1 - enumerate and download the coordinates of a tile in a particular map version</li>
     *                    <li>2 - check if a tile exists or not in a particular map version</li>
     *                    <li>3 - check if a tile does not exist in a particular map version</li>
     *                    </ul>
     * @param mapVersion  the map version for which the tile should be determined
     * @param zoomLevel   the tileZoomLevel for which the tile should be determined
     * @return the list of tiles on this bounding box
     */
    public List<String> getTilesInBoundingBox(SKTileType tileType, int minX, int minY, int maxX, int maxY,
                                              SKOperationType operationID, int mapVersion, byte zoomLevel) {
        // The corners are ints compared against float bounds, so only whole degrees can be passed.
        // Each corner is checked separately against its axis range.
        if (minX < -180.0f || minX > 180.0f) {
            throw new IllegalArgumentException("Invalid minX parameter");
        } else if (minY < -90.0f || minY > 90.0f) {
            throw new IllegalArgumentException("Invalid minY parameter");
        } else if (maxX < -180.0f || maxX > 180.0f) {
            throw new IllegalArgumentException("Invalid maxX parameter");
        } else if (maxY < -90.0f || maxY > 90.0f) {
            throw new IllegalArgumentException("Invalid maxY parameter");
        }

        // The native result goes through SKTileWrapper.toList before being returned.
        return SKTileWrapper.toList(wrapper.tileCore.gettilesinboundingbox(tileType.getValue(), minX, minY, maxX,
                maxY, operationID.getValue(), mapVersion, zoomLevel));
    }

    /**
     * The tile types
     */
    public enum SKTileType {
        /**
         * The tile contains POIs data
         */
        TILE_TYPE_POI(1),

        /**
         * The tile contains road data
         */
        TILE_TYPE_ROAD(2),

        /**
         * The tile contains shapes data
         */
        TILE_TYPE_SHAPE(4),

        /**
         * The tile contains texts data
         */
        TILE_TYPE_TEXT(8),

        /**
         * The tile contains all data above
         */
        TILE_TYPE_ALL(15);

        /**
         * The tile type value
         */
        private int value;

        /**
         * Each value is a distinct bit, and 15 is all four bits set together.
         */
        SKTileType(int value) {
            this.value = value;
        }

        /**
         * Gets the tile type for the given value
         *
         * @param value the tile type value
         * @return the tile type enum instance with the given value
         */
        public static SKTileType forInt(int value) {
            // Only exact matches are found. For example, forInt(3) (POI plus ROAD) throws, because
            // no constant has that combined value.
            for (SKTileType tileType : values()) {
                if (tileType.getValue() == value) {
                    return tileType;
                }
            }
            throw new IllegalArgumentException("Invalid SKTileType id : " + String.valueOf(value));
        }

        /**
         * The method gets the tile type value
         *
         * @return the tile type value
         */
        public final int getValue() {
            return value;
        }
    }

    /**
     * The operation type
     */
    public enum SKOperationType {
        /**
         * Runs an enumeration for the tiles
         */
        ENUMERATE(0),

        /**
         * Runs an enumeration and download for the tiles
         */
        ENUMERATE_AND_DOWNLOAD(1),

        /**
         * Checks whether a tile exists in a particular map version.
         */
        EXIST(2),

        /**
         * Checks whether a tile does not exist in a particular map version.
         */
        NOT_EXIST(3);

        /**
         * The operation type value
         */
        private int value;

        SKOperationType(int value) {
            this.value = value;
        }

        /**
         * Gets the operation type for the given value
         *
         * @param value the operation type value
         * @return the operation type enum instance with the given value
         */
        public static SKOperationType forInt(int value) {
            // Valid values are 0 to 3; anything else throws.
            for (SKOperationType operationType : values()) {
                if (operationType.getValue() == value) {
                    return operationType;
                }
            }
            throw new IllegalArgumentException("Invalid SKOperationType id : " + String.valueOf(value));
        }

        /**
         * The method gets the operation type value
         *
         * @return the operation type value
         */
        public final int getValue() {
            return value;
        }
    }

}
