-- Stand-in for the game engine's content (the native engine and its levels are not here): level 224.
return { level = 224, moves = 10, target = 10000 }
