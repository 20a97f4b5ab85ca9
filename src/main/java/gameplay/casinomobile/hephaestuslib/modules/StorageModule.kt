package gameplay.casinomobile.hephaestuslib.modules

import gameplay.casinomobile.hephaestuslib.Module

// Marker interface for storage modules.
interface StorageModule : Module
