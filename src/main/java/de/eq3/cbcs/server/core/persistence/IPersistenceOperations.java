package de.eq3.cbcs.server.core.persistence;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.LinkPartner;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.vertx.dto.persistence.AccessPointAllKeysExchangeDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.AccessPointNetworkKeyExchangeDTO;

import io.vertx.core.json.JsonObject;

import java.util.Map;

/**
 * Defines the API of the persistence layer.
 */
public interface IPersistenceOperations {

    /**
     * Save the parameters object inside a bundle representing device channel to the persistent storage
     * @param hmipDevice {@link ShareableHMIPDevice} the platform wide representation of the HMIPDevice
     * @param channelIndex {@link Integer} 
     * @param parameters {@link Map}
     * @param retry {@link boolean}
     */
    void saveDeviceConfiguration( ShareableHMIPDevice hmipDevice, int channelIndex, Map<String, Object> parameters, boolean retry );
    
    /**
     * Save the pending parameters object inside a bundle representing device channel to the persistent storage
     * @param hmipDevice {@link ShareableHMIPDevice} the platform wide representation of the HMIPDevice
     * @param channelIndex {@link Integer} 
     * @param parameters {@link Map}
     * @param retry {@link boolean}
     */
    void savePendingDeviceConfiguration( ShareableHMIPDevice hmipDevice, int channelIndex, Map<String, Object> parameters, boolean retry );
    
    /**
     * Retrieve and return the (old) parameters object inside a bundle representing device channel from the persistent storage
     * @param hmipDevice {@link ShareableHMIPDevice} the platform wide representation of the HMIPDevice
     * @param channelIndex {@link Integer} 
     * @return {@link JsonObject}
     */
    JsonObject handleGetDeviceConfigurationCommand( ShareableHMIPDevice hmipDevice, int channelIndex );
    
    /**
     * Retrieve and return the pending parameters object inside a bundle representing device channel from the persistent storage
     * @param hmipDevice {@link ShareableHMIPDevice} the platform wide representation of the HMIPDevice
     * @param channelIndex {@link Integer} 
     * @return {@link JsonObject}
     */
    JsonObject handleGetDevicePendingConfigurationCommand( ShareableHMIPDevice hmipDevice, int channelIndex );
     
    
    /**
     * Add the LinkPartner to the link_partnerInfo array field present in the bundle representing device channel persisted to the persistent storage
     * @param hmipDevice {@link ShareableHMIPDevice} the platform wide representation of the HMIPDevice
     * @param channelIndex {@link Integer} 
     * @param persistentDevice {@link PersistentDevice} the relevant PersistentDevice
     * @param linkPartner {@link LinkPartner} The LinkPartner that has to be serialized 
     */
    void handleAddDeviceLinkCommand( ShareableHMIPDevice hmipDevice, int channelIndex, PersistentDevice persistentDevice, LinkPartner linkPartner );

    /**
     * see {@link IPersistenceOperations#handleAddDeviceLinkCommand}
     */
    void handleAddDeviceLinkWithConfigurationCommand( ShareableHMIPDevice hmipDevice, int channelIndex, PersistentDevice persistentDevice, LinkPartner linkPartner, Map<String, Object> parameters );
    
    /**
     * Remove the LinkPartner from the link_partnerInfo array field present in the bundle representing device channel persisted to the persistent storage
     * @param channelIndex {@link Integer}
     * @param persistentDevice {@link PersistentDevice} the PersistentDevice that will use this
     * @param linkPartner {@link LinkPartner} The LinkPartner that has to be deserialized 
     */
    void handleRemoveDeviceLinkCommand( int channelIndex, PersistentDevice persistentDevice, LinkPartner linkPartner );

    /**
     * Save the parameters object inside a bundle representing link channel to the persistent storage
     * @param hmipDevice {@link ShareableHMIPDevice}
     * @param channelIndex {@link Integer}
     * @param persistentDevice {@link PersistentDevice} the PersistentDevice that will use this
     * @param linkPartner {@link LinkPartner}
     * @param parameters {@link Map}
     */
    void handleSaveDeviceLinkConfigurationCommand(
            ShareableHMIPDevice hmipDevice,
            int channelIndex, PersistentDevice persistentDevice, LinkPartner linkPartner,
            Map<String, Object> parameters );
    
    /**
     * Save the pending parameters object inside a bundle representing link channel to the persistent storage
     * @param hmipDevice {@link ShareableHMIPDevice}
     * @param channelIndex {@link Integer}
     * @param persistentDevice {@link PersistentDevice} the PersistentDevice that will use this
     * @param linkPartner {@link LinkPartner}
     * @param parameters {@link Map}
     * @param retry {@link boolean}
     */
    void handleSaveDeviceLinkPendingConfigurationCommand(
            ShareableHMIPDevice hmipDevice,
            int channelIndex, PersistentDevice persistentDevice, LinkPartner linkPartner,
            Map<String, Object> parameters, boolean retry);

    /**
     * Retrieve and return the associated (old) parameters JsonObject inside a bundle representing link channel from the persistent storage
     * @param channelIndex {@link Integer}
     * @param persistentDevice {@link PersistentDevice} the PersistentDevice that will use this
     * @param linkPartner {@link LinkPartner}
     * @return {@link JsonObject}
     */
    JsonObject handleGetDeviceLinkConfigurationCommand(
            int channelIndex, PersistentDevice persistentDevice, LinkPartner linkPartner );

    
    
    // devicemanagement
    
    /**
     * Load all access points from the persistent storage if exists
     */
    void loadAllAccessPoints();
    
    /**
     * Save the given {@link PersistentDevice} to the persistent storage
     * @param device {@link PersistentDevice}
     */
    void saveDevice( PersistentDevice device );
    
    /**
     * Load all devices from the persistent storage if exists
     */
    void loadAllDevices();    
    
    /**
     * Load {@link PersistentDevice} from the persistent storage  and initialize an instance of it if neccessary. 
     * @param hmipDevice {@link ShareableHMIPDevice}
     * @return {@link PersistentDevice} the platform persistent device representation 
     */
    PersistentDevice loadSpecificDevice( ShareableHMIPDevice hmipDevice );
     
    
    /**
     * Load {@link PersistentDevice} from the persistent storage and initialize an instance of it if neccessary. 
     * With is possible to reinitialize the content of an already existent device.
     * @param hmipDevice {@link ShareableHMIPDevice}
     * @param refresh {@link boolean}
     * @return {@link PersistentDevice} the platform persistent device representation 
     */
    PersistentDevice loadSpecificDevice( ShareableHMIPDevice hmipDevice, boolean refresh );
        
    /**
     * Write a new {@link AccessPointNetworkKeyExchangeDTO} instance in a JSON representation to the persistent storage
     * @param accessPointId String the id of the respective AccessPoint instance
     * @param networkKeyExchangeDTO the DTO representing JSON object containing all the interesting key informations
     * @param refresh {@link boolean}
     */
    void saveNetworkKeyExchangeData( String accessPointId, AccessPointNetworkKeyExchangeDTO networkKeyExchangeDTO, boolean refresh );
    
    /**
     * Load the network/key exchange data of an AccessPoint from the persistent storage
     * @param accessPointId String the id of the respective AccessPoint instance
     * @param refresh {@link boolean}
     * @return AccessPointNetworkKeyExchangeDTO representing the current status of the network/key data to be send to the AccessPoint
     */
    AccessPointNetworkKeyExchangeDTO loadNetworkKeyExchangeData( String accessPointId, boolean refresh );
    
    /**
     * Deserialize and return the {@link AccessPointAllKeysExchangeDTO} which contains all keys and the persistent device representation
     * @param accessPointId String the id of the respective AccessPoint instance
     * @return {@link AccessPointAllKeysExchangeDTO} representing the current status of the network/key data to be send to the AccessPoint
     */
    AccessPointAllKeysExchangeDTO loadAllKeyExchangeData( String accessPointId );
    
    /**
     * Deserialize and return A JSON Object representing a AccessPointWithPersistentDevices object which encapsuldates the AccessPointNetworkKeyExchangeDTO 
     * representation and a JSON object with all persistent hmip device representations
     * @param accessPointId String the id of the respective AccessPoint instance
     * @return {@link JsonObject} representing the current status of the network/key data to be send to the AccessPoint
     */
    JsonObject loadAccessPointWithDevices( String accessPointId );
    
    /**
     * Save the current in-memory status of the AccessPoint's blacklist into the persistent storage
     */
    void saveAccessPointBlackList();
    
    /**
     * Enables or disables the listeners mode of an channel (inserted by method parameter) of the {@link HMIPDevice}.
     * @param hmipDevice {@link HMIPDevice} the platform wide runtime device representation.
     * @param parameters {@link Map} the parameter set of the channel.
     * @param enabled {@link boolean} 
     */
    void updateListenerModeByParameter( HMIPDevice hmipDevice, Map<String, Object> parameters, boolean enabled );
    
}
